package compat;

import android.app.Activity;

public class ActivityHelper {
    public static void finishActivity(Activity activity) {
        activity.finish();
    }
}
