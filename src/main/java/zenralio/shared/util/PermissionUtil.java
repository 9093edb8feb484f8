package zenralio.shared.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions the app asks for before it writes files for the user.
 */
public final class PermissionUtil {

    /** Request code of the storage permission request. */
    public static final int STORAGE_PERMISSION_REQUEST = 7301;

    private PermissionUtil() {
    }

    /**
     * Asks for the permission to write to shared storage when it is needed and missing (before
     * Android 10). Returns true when a request was started (the caller waits for its answer),
     * false when the app may write now.
     */
    public static boolean requestStoragePermissionIfNeeded(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, STORAGE_PERMISSION_REQUEST);
        return true;
    }
}
