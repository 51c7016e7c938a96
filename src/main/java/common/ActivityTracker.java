package common;

import android.app.Activity;

import util.DeviceUtils;

/**
 * Counts the visible download status screens; while one is visible the user counts as active.
 */
public class ActivityTracker {
    public static int activeCount;

    public static void updateTracking(Activity activity) {
        if (activeCount > 0) {
            DeviceUtils.getInstance(activity).contentManager.reportUserActivity();
        }
    }
}
