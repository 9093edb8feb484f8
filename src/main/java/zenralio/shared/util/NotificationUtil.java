package zenralio.shared.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions the app asks for: posting notifications (Android 13 and later) and writing
 * cost-report files to shared storage (before Android 10).
 */
public final class NotificationUtil {
    /** Request code of the notification permission prompt. */
    public static final int REQUEST_CODE = 1301;
    /** Request code of the storage permission prompt. */
    public static final int STORAGE_REQUEST_CODE = 1302;

    /** What the user last answered to the notification prompt (true until denied). */
    private static volatile boolean s_permissionState = true;

    private NotificationUtil() {
    }

    public static void setPermissionState(boolean granted) {
        s_permissionState = granted;
    }

    public static boolean getPermissionState() {
        return s_permissionState;
    }

    public static boolean areNotificationsEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Asks for the notification permission (Android 13+) unless it is already granted. */
    public static void requestPermission(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }

    /** True when every permission in the answer was granted (and there was at least one). */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Before Android 10, asks for write access to shared storage when missing. True when the
     * prompt was shown (the caller waits for the answer), false when no prompt was needed.
     */
    public static boolean requestStoragePermissionIfNeeded(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        return true;
    }
}
