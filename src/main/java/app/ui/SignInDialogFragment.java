/*
 * Signs the user in through a web page inside a dialog. buildContent inflates the sign-in layout,
 * sets up its WebView with JavaScript and DOM storage, loads the content manager's URL_SIGNIN
 * address and starts TASK_ACCOUNT_UPDATE, and each finished page URL is passed to
 * authenticateFromURL. onUrlLoaded reloads the page and then either hands over to the base class
 * or, at the device limit, opens the device-management dialog. onDialogResult dismisses and, for a
 * pendingUnlock sign-in, resubmits the open redeem dialog's code.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalrador.DLM.ContentManager;
import com.protectsoftware.player.R;

import util.DeviceUtils;

public class SignInDialogFragment extends ContentTaskDialogFragment {

    public static final int REQUEST_ID = 0;
    public SignInDialogFragment() {}
    @Override
    public void onUrlLoaded(String url)
    {
        reloadSignInPage();
        // At the device limit the base onUrlLoaded is skipped: the dialog is marked busy and the
        // "ManageDevices" web dialog opens on top through the parent fragment manager.
        if (DeviceUtils.getInstance(getActivity()).contentManager.deviceStatus() == ContentManager.DeviceStatus.DEVICE_DEVICELIMIT_REACHED) {
            setBusy(true);
            FragmentManager fm = getParentFragmentManager();
            FragmentTransaction fragTransaction = fm.beginTransaction();
            WebDialogFragment.newInstance("ManageDevices").show(fragTransaction, "manageDevicesDialog");
        } else {
            super.onUrlLoaded(url);
        }
    }

    @Override
    public void onDialogResult(ContentManager.ContentTaskResult result, String extra) {
        dismiss();
        // newInstance always sets this argument; requireArguments throws if the fragment was built
        // without arguments.
        boolean pendingUnlock = requireArguments().getBoolean("pendingUnlock");
        if (pendingUnlock) {
            // Only a redeem dialog still open under the tag "redeemCodeDialog" gets its code
            // submitted again; when none is found, the result only dismisses.
            Fragment f = getParentFragmentManager().findFragmentByTag("redeemCodeDialog");
            if (f != null) {
                RedeemCodeDialogFragment redeemDialog = (RedeemCodeDialogFragment) f;
                redeemDialog.submitRedeemCode();
            }
        }
    }

    @Override
    public void onDismissed() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void buildContent(AlertDialog.Builder builder) {
        View layout = getThemedLayoutInflater(builder).inflate(R.layout.dialog_signin, null);
        setDialogView(builder, layout);
        Button btnSignup = dialogView.findViewById(R.id.signupBtn);
        // Signup is offered only when sign-in was opened with pendingUnlock, and type 0 makes the
        // click swap this dialog for the "Register" web dialog.
        btnSignup.setVisibility(requireArguments().getBoolean("pendingUnlock")?View.VISIBLE:View.GONE);
        btnSignup.setOnClickListener(new DispatchClickListener(this, 0));
        WebView webView = dialogView.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DeviceUtils.getInstance(getContext()).contentManager.authenticateFromURL(url);
                // The page's "forgotten password" way leads into the reset dialogs, also when the page
                // finishes while the screen is stopped.
                if (url.endsWith("/signin/reset")) {
                    // commitAllowingStateLoss avoids the exception a plain commit throws after
                    // state is saved, but the added dialog may be lost if the fragment state is
                    // later restored.
                    getParentFragmentManager().beginTransaction().add(WebDialogFragment.newInstance("RequestResetPassword"), "resetPasswordDialog").commitAllowingStateLoss();
                }
                super.onPageFinished(view, url);
            }
        });
        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setLoadsImagesAutomatically(true);
        ws.setSupportZoom(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setDisplayZoomControls(false);
        // reloadSignInPage reads dialogView, so it has to run after setDialogView above.
        reloadSignInPage();
        startTask(ContentManager.getTASK_ACCOUNT_UPDATE());
    }

    public final void reloadSignInPage()
    {
        String urlString = DeviceUtils.getInstance(getContext()).contentManager.getURL(ContentManager.URLType.URL_SIGNIN);
        WebView webView = dialogView.findViewById(R.id.webView);
        webView.loadUrl(urlString);
    }
    public static SignInDialogFragment newInstance(boolean pendingUnlock)
    {
        SignInDialogFragment dialogFragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("pendingUnlock", pendingUnlock);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
}
