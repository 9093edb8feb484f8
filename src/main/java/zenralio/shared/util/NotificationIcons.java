package zenralio.shared.util;

import zenralio.app.R;

/**
 * The icons of the app's system notifications.
 */
public final class NotificationIcons {

    private NotificationIcons() {
    }

    /** The small (status bar) icon. */
    public static int smallIcon() {
        return R.drawable.notification_button;
    }
}
