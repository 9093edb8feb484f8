package zenralio.shared.app;

import android.app.Activity;

import asyncui.BulletinsHolder;

import auth.LoginParams;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.login.LoginController;

import login.LoginMode;
import login.LoginSession;

public interface AppHostContext extends LoginSession {
    /** The app-wide state of the session: its features and accounts. */
    default control.AppConfig session() {
        return control.AppConfig.instance();
    }

    boolean isActive();

    void startLogin(LoginParams login);

    LoginController loginController();

    LoginMode loginMode();

    void setLoginMode(LoginMode mode);

    /** The login to repeat on a relogin (the last one tried, with its password), or null. */
    LoginMode getAuthStateHandler();

    boolean isLoggingIn();

    void resetState();

    UserDemoMailConfirmation.State demoMailState(String demoCode);

    void setDemoMailConfirmation(UserDemoMailConfirmation confirmation);

    void onB2fRoClick();

    /** The server prompts waiting for a screen that shows them. */
    asyncui.AsyncPromptHandler asyncPrompts();

    /** The server toasts waiting for a screen that shows them. */
    asyncui.AsyncToastHandler asyncToasts();

    /** The server wizard waiting for a screen that shows it. */
    asyncui.AsyncWizardHandler asyncWizard();

    /**
     * The async prompt, toast and wizard managers run their show steps through this.
     */
    void postToUi(Runnable runnable);

    ActivityBaseHolder.DialogState dialogState();

    BulletinsHolder bulletins();

    default BulletinsHolder bulletinsHolder() {
        return bulletins();
    }

    /**
     * May return null; callers here check for null before showing anything.
     */
    Activity activity();
}
