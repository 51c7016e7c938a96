package z;

import android.app.Activity;

import androidx.core.app.NavUtils;

// Stands in for the minified name of NavUtils; d() is its navigateUpFromSameTask().
public class g_2 {
    public static void d(Activity activity) {
        NavUtils.navigateUpFromSameTask(activity);
    }
}
