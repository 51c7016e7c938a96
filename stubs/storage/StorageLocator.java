package storage;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

// Stands in for the invented name of ContextCompat.getExternalFilesDirs().
public class StorageLocator {
    public static class Directories {
        public static File[] getStorageDirectories(Context context, String type) {
            return ContextCompat.getExternalFilesDirs(context, type);
        }
    }
}
