/*
 * Runs one of three jobs, chosen by kind, when executed as a Runnable. The untyped target, payload
 * and callback fields are cast to the types that job expects, so a caller must pair each kind with
 * matching objects or run() throws ClassCastException. Kind 0 fetches an offline DRM license and
 * hands its key set id to a download callback. Kind 1 leaves the current content screen, and any
 * other kind reports an exception to a listener.
 */
package app.streaming;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import java.util.Objects;

import k4.e0_2;

import q4.f_2;
import q4.i_2;
import q4.v_2;

import app.tvui.BaseContentFragment;
import app.tvui.NetworkActivityFragment;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(); 0 and 1 are named cases, and every other value falls to the
     * default branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object callback;

    public BackgroundTask(Object target, Object payload, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                v_2 licenseHelper = (v_2) target;
                e0_2 format = (e0_2) payload;
                StreamingPlayer.DownloadCallback downloadCallback = (StreamingPlayer.DownloadCallback) callback;
                try {
                    byte[] keySetId;
                    // Locking on the helper stops concurrent tasks that share one helper from
                    // calling a() at the same time. The check asserts that the format carries DRM
                    // init data, which the caller found before queuing this task.
                    synchronized (licenseHelper) {
                        k6.a_2.b(format.s != null);
                        keySetId = licenseHelper.a(2, null, format);
                    }
                    // Invoked on the thread running this task, after the lock has been released.
                    downloadCallback.onDownloaded(keySetId);
                } catch (f_2.a_2 error) {
                    Objects.requireNonNull(downloadCallback);
                    Log.e("ACE", "Offline license fetch failed", error);
                }
                return;
            }
            case 1: {
                Fragment fragment = ((BaseContentFragment.ContentDelegate) target).outer;
                // Hides the network activity indicator before any back stack change or finish.
                NetworkActivityFragment.hideNetworkActivity(fragment.getParentFragmentManager());
                FragmentManager fragmentManager = fragment.getFragmentManager();
                int entryCount = fragmentManager.getBackStackEntryCount();
                if (entryCount > 0) {
                    // Pops back to the most recent guided step entrance, if there is one
                    for (int i = entryCount - 1; i >= 0; i--) {
                        FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                        String name = entry.getName();
                        if (name != null && name.startsWith("GuidedStepEntrance")) {
                            GuidedStepSupportFragment guidedStep = null;
                            Fragment guidedFragment = fragmentManager.findFragmentByTag("leanBackGuidedStepSupportFragment");
                            if (guidedFragment instanceof GuidedStepSupportFragment) {
                                guidedStep = (GuidedStepSupportFragment) guidedFragment;
                            }
                            if (guidedStep != null) {
                                guidedStep.setUiStyle(GuidedStepSupportFragment.UI_STYLE_ENTRANCE);
                            }
                            // The inclusive flag also removes the matched entry, so the screen
                            // returns to its state before the guided step entrance was added.
                            fragmentManager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            return;
                        }
                    }
                }
                // Reached with an empty back stack or with no guided step entrance entry; the
                // hosting activity is closed instead.
                Activity activity = fragment.getActivity();
                // finishAfterTransition exists only from Lollipop, so older releases fall back to
                // finish().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.finishAfterTransition();
                } else {
                    activity.finish();
                }
                return;
            }
            default: {
                i_2.a_2 dispatcher = (i_2.a_2) target;
                i_2 listener = (i_2) payload;
                Exception error = (Exception) callback;
                // Passes the dispatcher's a and b, together with the exception, to the listener's
                // R.
                listener.R(dispatcher.a, dispatcher.b, error);
                return;
            }
        }
    }
}
