package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

// Stands in for the invented name of ContextCompat (permission check and external files directories).
public class StorageLocator {
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static class FilesDirs {
        public static File[] getExternalFilesDirs(Context context, String type) {
            return ContextCompat.getExternalFilesDirs(context, type);
        }
    }
}
