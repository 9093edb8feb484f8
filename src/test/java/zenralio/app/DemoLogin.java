package zenralio.app;

import android.app.Activity;

/** Used by AppRunner: on the login screen, enters the stand-in server's demo user and submits. */
final class DemoLogin {
    private DemoLogin() {
    }

    static void fillIfLoginScreen(Activity activity) {
        // joined to the login screen once it is in the build
    }
}
