package permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

// Stands in for the invented name of ActivityCompat.requestPermissions().
public class PermissionRequester {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
