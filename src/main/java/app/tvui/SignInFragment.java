/*
 * Shows a sign-in screen and drives the content manager's code sign-in. onCreateView binds the
 * layout's views into a TvFragmentSigninBinding. onStart makes a fresh SignInDelegate, shows the
 * progress overlay and asks the shared ContentManager from DeviceUtils to start code sign-in. The
 * delegate hands its results to the UI thread: a failure becomes the error screen through
 * ErrorRunnable, and a successful prepare step posts ShowSignInCodeRunnable. When that error
 * screen is destroyed while this fragment is resumed, sign-in starts again, and onDestroy cancels
 * it.
 */
package app.tvui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.ErrorSupportFragment;
import androidx.viewbinding.ViewBindings;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;
import com.protectsoftware.player.R;

import app.databinding.TvFragmentSigninBinding;
import util.DeviceUtils;
import app.runnables.ShowSignInCodeRunnable;

public class SignInFragment extends Fragment {
    /**
     * Holds the views found by onCreateView. It is assigned only when all 21 child lookups
     * succeed, so it stays null before the first complete inflate.
     */
    public TvFragmentSigninBinding binding;
    /**
     * The delegate made by the latest onStart. It is null until the first start, and each later
     * start deletes it before making a replacement.
     */
    public SignInDelegate delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false, so the root's layout_ attributes are not
        // resolved against a parent here. The fragment manager attaches the returned view to its
        // container itself.
        View root = inflater.inflate(R.layout.tv_fragment_signin, null,
                false);
        // i always holds the id of the lookup in progress. When a lookup returns null, control
        // falls out of every nested block to the throw below, with i naming that view.
        int i = R.id.bannerImageView;
        ImageView bannerImageView = (ImageView) ViewBindings.findChildViewById(root, R.id.bannerImageView);
        // Each test gates the next lookup, so only the first missing view in this order is
        // reported, even when several are absent.
        if (bannerImageView != null) {
            i = R.id.barrier3;
            // The casts check type as well as presence: a view that has this id but another class
            // throws ClassCastException here instead of the missing-view exception.
            Barrier barrier = (Barrier) ViewBindings.findChildViewById(root, R.id.barrier3);
            if (barrier != null) {
                i = R.id.centerBottomDivider;
                View centerBottomDivider = ViewBindings.findChildViewById(root, R.id.centerBottomDivider);
                if (centerBottomDivider != null) {
                    i = R.id.centerTopDivider;
                    View centerTopDivider = ViewBindings.findChildViewById(root, R.id.centerTopDivider);
                    if (centerTopDivider != null) {
                        i = R.id.orTextView;
                        TextView orTextView = (TextView) ViewBindings.findChildViewById(root, R.id.orTextView);
                        if (orTextView != null) {
                            i = R.id.overscanLayout;
                            // overscanLayout must be a ConstraintLayout. The root passed to the
                            // binding below is cast the same way, so the layout's root element
                            // must be one too.
                            ConstraintLayout overscanLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, R.id.overscanLayout);
                            if (overscanLayout != null) {
                                i = R.id.scanHintTextView;
                                TextView scanHintTextView = (TextView) ViewBindings.findChildViewById(root, R.id.scanHintTextView);
                                if (scanHintTextView != null) {
                                    i = R.id.scanImageView;
                                    ImageView scanImageView = (ImageView) ViewBindings.findChildViewById(root, R.id.scanImageView);
                                    if (scanImageView != null) {
                                        i = R.id.scanIntroTextView;
                                        TextView scanIntroTextView = (TextView) ViewBindings.findChildViewById(root, R.id.scanIntroTextView);
                                        if (scanIntroTextView != null) {
                                            i = R.id.scanTitleTextView;
                                            TextView scanTitleTextView = (TextView) ViewBindings.findChildViewById(root, R.id.scanTitleTextView);
                                            if (scanTitleTextView != null) {
                                                i = R.id.titleTextView;
                                                TextView titleTextView = (TextView) ViewBindings.findChildViewById(root, R.id.titleTextView);
                                                if (titleTextView != null) {
                                                    i = R.id.webCodeTextView;
                                                    TextView webCodeTextView = (TextView) ViewBindings.findChildViewById(root, R.id.webCodeTextView);
                                                    if (webCodeTextView != null) {
                                                        i = R.id.webHintTextView;
                                                        TextView webHintTextView = (TextView) ViewBindings.findChildViewById(root, R.id.webHintTextView);
                                                        if (webHintTextView != null) {
                                                            i = R.id.webStep1NumTextView;
                                                            TextView webStep1NumTextView = (TextView) ViewBindings.findChildViewById(root, R.id.webStep1NumTextView);
                                                            if (webStep1NumTextView != null) {
                                                                i = R.id.webStep1TextView;
                                                                TextView webStep1TextView = (TextView) ViewBindings.findChildViewById(root, R.id.webStep1TextView);
                                                                if (webStep1TextView != null) {
                                                                    i = R.id.webStep2NumTextView;
                                                                    TextView webStep2NumTextView = (TextView) ViewBindings.findChildViewById(root, R.id.webStep2NumTextView);
                                                                    if (webStep2NumTextView != null) {
                                                                        i = R.id.webStep2TextView;
                                                                        TextView webStep2TextView = (TextView) ViewBindings.findChildViewById(root, R.id.webStep2TextView);
                                                                        if (webStep2TextView != null) {
                                                                            i = R.id.webStep3NumTextView;
                                                                            TextView webStep3NumTextView = (TextView) ViewBindings.findChildViewById(root, R.id.webStep3NumTextView);
                                                                            if(webStep3NumTextView != null) {
                                                                                i = R.id.webStep3TextView;
                                                                                TextView webStep3TextView = (TextView) ViewBindings.findChildViewById(root, R.id.webStep3TextView);
                                                                                if (webStep3TextView != null) {
                                                                                    i = R.id.webTitleTextView;
                                                                                    TextView webTitleTextView = (TextView) ViewBindings.findChildViewById(root, R.id.webTitleTextView);
                                                                                    if(webTitleTextView != null) {
                                                                                        i = R.id.webUrlTextView;
                                                                                        TextView webUrlTextView = (TextView) ViewBindings.findChildViewById(root, R.id.webUrlTextView);
                                                                                        if(webUrlTextView != null) {
                                                                                            // This is reached only when all 21 lookups
                                                                                            // succeeded. The binding receives the root first,
                                                                                            // then every view in the order it was looked up.
                                                                                            binding = new TvFragmentSigninBinding((ConstraintLayout)root, bannerImageView, barrier, centerBottomDivider, centerTopDivider, orTextView, overscanLayout, scanHintTextView,
                                                                                                    scanImageView, scanIntroTextView, scanTitleTextView, titleTextView, webCodeTextView, webHintTextView,
                                                                                                    webStep1NumTextView, webStep1TextView, webStep2NumTextView, webStep2TextView, webStep3NumTextView, webStep3TextView, webTitleTextView, webUrlTextView);
                                                                                            return root;
                                                                                        }
                                                                                    }

                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name, so if webUrlTextView alone is
        // missing, the message ends in id/webUrlTextView. The exception leaves onCreateView
        // without returning a view.
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The error screen of a failed code sign-in goes over this one; once OK takes it down,
        // code sign-in starts again as on the first start.
        getParentFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                // The callbacks were registered with recursive false, so only fragments held
                // directly by the parent manager are seen. isResumed keeps an error closed while
                // this screen is stopped from starting sign-in; onStart starts it on return
                // instead.
                if (f instanceof ErrorSupportFragment && isResumed()) {
                    NetworkActivityFragment.showNetworkActivity(fm);
                    // Same order as in onStart: the overlay is shown first, then startCodeSignin
                    // is called on the shared ContentManager.
                    DeviceUtils.getInstance(requireContext()).contentManager.startCodeSignin();
                }
            }
        }, false);
    }

    @Override
    public void onDestroy() {
        // Sign-in is cancelled before super.onDestroy, while the fragment is still attached,
        // because requireContext throws once it is not.
        ContentManager contentManager = DeviceUtils.getInstance(requireContext()).contentManager;
        contentManager.cancelCodeSignin();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new delegate is made on every start; the one it replaces gets no more calls.
        if (delegate != null) delegate.delete();
        // The new delegate gets the shared ContentManager in its constructor through
        // requireContext, so it can be made only while the fragment is attached, as it is during
        // onStart.
        delegate = new SignInDelegate();

        // The overlay is shown before sign-in starts, and showErrorMessage removes it if the
        // attempt fails.
        NetworkActivityFragment.showNetworkActivity(getParentFragmentManager());

        Context context = requireContext();
        ContentManager contentManager = DeviceUtils.getInstance(context).contentManager;
        // onStart runs on every return to this screen, so each return starts sign-in again; only
        // onDestroy cancels it.
        contentManager.startCodeSignin();
    }

    /**
     * Receives content-task callbacks for this fragment and moves the resulting UI work to the UI
     * thread through runOnUiThread, so the fragment's views and manager are touched there,
     * whatever thread the callback came on.
     */
    public class SignInDelegate extends ContentManagerDelegate {
        // Owning fragment, read by the runnables this delegate posts.
        public final SignInFragment outer = SignInFragment.this;

        public SignInDelegate() {
            // Built with the shared ContentManager from DeviceUtils, passing the two booleans the
            // same way BaseContentFragment's delegate does.
            super(DeviceUtils.getInstance(requireContext()).contentManager, false, true);
        }

        @Override
        public void onContentTaskFailed(String tag, ContentManager.ContentTaskResult result, String description) {

            // Every failed task leads to the error screen, whatever its tag or result.
            // requireActivity needs the fragment attached, and ErrorRunnable kind 0 then shows
            // description through outer's context and parent manager.
            FragmentActivity activity = requireActivity();
            activity.runOnUiThread(new ErrorRunnable(this, description, 0));
        }

        @Override
        public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String description) {
            // A detached fragment has no activity to post to, so the result is dropped.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Only a successful prepare task does anything here: ShowSignInCodeRunnable with kind
            // 4 is run on the UI thread. A successful result task matches the second test, whose
            // body is empty, and every other tag or result is ignored.
            if (result == ContentManager.ContentTaskResult.TASK_RESULT_SUCCEEDED && tag.equals(ContentManager.getTASK_CODE_SIGNIN_PREPARE()))
            {
                activity = requireActivity();
                activity.runOnUiThread(new ShowSignInCodeRunnable(this, 4));
            } else if (result == ContentManager.ContentTaskResult.TASK_RESULT_SUCCEEDED && tag.equals(ContentManager.getTASK_CODE_SIGNIN_RESULT())) {
            }
        }

    }
}
