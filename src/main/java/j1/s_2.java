package j1;

import com.jalrador.DLM.ContentManager;

import app.tvui.NetworkActivityFragment;
import app.tvui.SignInFragment;
import util.DeviceUtils;

/**
 * Kind 4: code sign-in is prepared; the overlay goes and the code and its address are shown.
 */
public final class s_2 implements Runnable {
    public final SignInFragment.SignInDelegate delegate;

    public s_2(SignInFragment.SignInDelegate delegate, int kind) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        SignInFragment fragment = delegate.outer;
        NetworkActivityFragment.hideNetworkActivity(fragment.getParentFragmentManager());
        ContentManager contentManager = DeviceUtils.getInstance(fragment.requireContext()).contentManager;
        fragment.binding.webCodeTextView.setText(contentManager.getCodeSigninCode());
        fragment.binding.webUrlTextView.setText(contentManager.getCodeSigninURL());
    }
}
