package zenralio.activity.fyi;

/** Lets tests of other packages log in the way the notification tests do. */
public final class NotificationActivityTestAccess {
    private NotificationActivityTestAccess() {
    }

    public static void login() throws Exception {
        NotificationActivityTest.login();
    }
}
