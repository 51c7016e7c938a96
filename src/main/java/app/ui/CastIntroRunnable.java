/*
 * Builds and shows the Cast introductory overlay, anchored on the activity's media-route menu
 * item. The overlay is set to appear a single time. The overlay is kept in the activity's
 * introOverlay field while it is up.
 */
package app.ui;

import com.jalrador.player.ContentManagerActivity;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.protectsoftware.player.R;

public class CastIntroRunnable implements Runnable {
    public final ContentManagerActivity activity;

    public CastIntroRunnable(ContentManagerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.introOverlay = new IntroductoryOverlay.Builder(
                activity, activity.mediaRouteMenuItem).setTitleText(R.string.cast_intro_message)
                .setSingleTime()
                .setOnOverlayDismissedListener(
                        new IntroductoryOverlay.OnOverlayDismissedListener() {
                            @Override
                            public void onOverlayDismissed() {
                                // Dropping the reference on dismissal leaves introOverlay null
                                // whenever no overlay is on screen, so a null check tells whether
                                // one is showing.
                                activity.introOverlay = null;
                            }
                        })
                .build();
        activity.introOverlay.show();
    }
}
