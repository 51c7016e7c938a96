/*
 * Puts up a full-screen progress overlay and error screens as fragments on android.R.id.content of
 * a given FragmentManager. showNetworkActivity adds the overlay only if none is found by tag, and
 * hideNetworkActivity removes it if present. showErrorMessage swaps the overlay for an
 * ErrorSupportFragment in one transaction, and the error's OK button removes it through
 * DismissErrorClickListener. All three commit with commitAllowingStateLoss, so they still go
 * through after the activity has saved its state.
 */
package app.tvui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.ErrorSupportFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.protectsoftware.player.R;

public class NetworkActivityFragment extends Fragment {
    public static final int FLAG_NONE = 0;
    /**
     * This is the only tag the overlay is found by. The error fragment is added without it, so
     * hideNetworkActivity never removes an error screen.
     */
    private static final String TAG_NETWORK_ACTIVITY = "TAG_NETWORK_ACTIVITY";

    public static void hideNetworkActivity(FragmentManager fragManager) {
        Fragment networkFrag = fragManager.findFragmentByTag(TAG_NETWORK_ACTIVITY);
        // Nothing is done when no overlay is found, so a second hide has no effect.
        if (networkFrag != null) {
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.remove(networkFrag);
            transaction.commitAllowingStateLoss();
        }
    }

    public static void showNetworkActivity(FragmentManager fragManager) {
        Fragment networkFrag = fragManager.findFragmentByTag(TAG_NETWORK_ACTIVITY);
        if (networkFrag == null) {
            networkFrag = new NetworkActivityFragment();
            FragmentTransaction transaction = fragManager.beginTransaction();
            // The tag is what lets the other methods find this overlay.
            transaction.add(android.R.id.content, networkFrag, TAG_NETWORK_ACTIVITY);
            transaction.commitAllowingStateLoss();
        }
    }

    public static void showErrorMessage(Context context, FragmentManager fragManager, String description) {
        // Each call builds a new error fragment; of what is already shown, only the overlay is
        // removed below.
        ErrorSupportFragment alertFragment = new ErrorSupportFragment();

        alertFragment.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.lb_ic_sad_cloud, null));
        alertFragment.setMessage(description);
        alertFragment.setButtonText(context.getString(R.string.BtnOK));
        View.OnClickListener clickListener = new DismissErrorClickListener(fragManager, alertFragment);

        alertFragment.setButtonClickListener(clickListener);
        // On a return to the screen, a step behind the error takes the focus as it resumes; the
        // error, resumed after it, takes the focus back, as it has it when shown.
        alertFragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                alertFragment.requireView().requestFocus();
            }
        });
        // An overlay whose show is still pending is committed first, so the lookup finds it.
        fragManager.executePendingTransactions();
        FragmentTransaction transaction = fragManager.beginTransaction();
        Fragment networkFrag = fragManager.findFragmentByTag(TAG_NETWORK_ACTIVITY);
        if (networkFrag != null) {
            transaction.remove(networkFrag);
        }
        transaction.add(android.R.id.content, alertFragment);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_network_activity, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus moves to network_activity_frame when the overlay starts, so D-pad keys reach the
        // overlay while it is shown.
        View v = requireView();
        v = v.findViewById(R.id.network_activity_frame);
        v.requestFocus();
    }
}
