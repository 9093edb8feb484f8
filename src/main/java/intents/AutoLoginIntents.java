package intents;

import android.content.Intent;

/**
 * Intents that ask the login screen to log in to the demo by itself (without a user name).
 */
public final class AutoLoginIntents {

    public static final String EXTRA_DEMO_AUTO_LOGIN = "zenralio.demo.auto.login";

    private AutoLoginIntents() {
    }

    public static Intent markAutoLogin(Intent intent) {
        return intent.putExtra(EXTRA_DEMO_AUTO_LOGIN, true);
    }

    public static boolean isAutoLoginIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_DEMO_AUTO_LOGIN, false);
    }
}
