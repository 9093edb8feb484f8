/*
 * Decides whether an FYI screen may appear after a login or an FYI update, and reports the login
 * timing to the server. onLoginCompleted records the reconnect and resumed-session flags, checks
 * the age of the last login against the FYI session timeout, and sends a one-byte message.
 * onFyiSessionUpdate stores the update's state and, when asked to show and the app is not busy,
 * marks a show as pending; tryShowFyi consumes or cancels that pending mark. The three booleans
 * are guarded by lock, and sessionTimeoutState is not.
 */
package zenralio.shared.app;

import android.app.Activity;

import zenralio.shared.fyi.FyiDialogs;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import content.FyiUpdate;

import control.AppConfig;

import app.brarovia.FieldTags;

import messages.AnnotationResult;

import screens.NoFyiScreen;

import app.android.ServiceLocator;

import utils.DefaultHolder;
import utils.Logger;
import utils.ScreenInfo;

public class FyiSessionHandler {

    /**
     * -1 until the first update arrives; reset sets it back to -1.
     */
    public int sessionTimeoutState = -1;
    public final Object lock = new Object();
    public boolean fyiPending;
    public boolean reconnecting;
    public boolean fyiShown;

    public static void sendFyiNotice() {
        // Shows the intro on the current activity only when an FYI module is present and returns
        // dialogs.
        if (ServiceLocator.hasFyi()) {
            final FyiDialogs fyiDialogs = ServiceLocator.fyiDialogs();
            if (fyiDialogs != null) {
                fyiDialogs.showIntro(ServiceLocator.currentActivity());
            }
        }
    }

    public void reset() {
        sessionTimeoutState = -1;
        synchronized (lock) {
            fyiPending = false;
            reconnecting = false;
            fyiShown = false;
        }
    }

    public int getSessionState() {
        return sessionTimeoutState;
    }

    public boolean checkFyi(Activity activity) {
        return tryShowFyi(activity, false);
    }

    public final boolean tryShowFyi(Activity activity, boolean pending) {
        boolean excluded = activity instanceof NoFyiScreen;
        boolean show = false;
        FyiDialogs fyiDialogs = ServiceLocator.hasFyi() ? ServiceLocator.fyiDialogs() : null;
        synchronized (lock) {
            if (pending) {
                fyiPending = true;
            }
            // A pending show is cancelled outright, with all three flags cleared, during a
            // reconnect, after an FYI has already been shown, or while an FYI activity is in
            // front.
            if (fyiPending && (reconnecting || fyiShown || isFyiActivity(activity))) {
                fyiPending = false;
                reconnecting = false;
                fyiShown = false;
            }
            // Otherwise it is consumed only when there are dialogs and an activity that is not a
            // NoFyiScreen; if not consumed, it stays pending for a later checkFyi.
            if (fyiPending && fyiDialogs != null && activity != null && !excluded) {
                fyiPending = false;
                show = true;
            }
        }
        if (fyiDialogs != null && show) {
            ScreenInfo landscape = DefaultHolder.DEFAULT_IMPL;
            // On a wide landscape screen this returns false after the pending flag has already
            // been cleared, so that show is not retried.
            if (landscape.isWide() && landscape.isLandscape()) {
                return false;
            }
            fyiDialogs.dismissDialog(activity);
            return true;
        }
        return false;
    }

    public void onFyiSessionUpdate(FyiUpdate update) {
        sessionTimeoutState = update.getState();
        sendFyiNotice();
        // A show is marked pending only when the update asks for it and the app is not busy.
        if (update.shouldShow() && !AppContext.instance().isBusy()) {
            tryShowFyi(ServiceLocator.currentActivity(), true);
        }
    }


    public final boolean isSessionExpired() {
        AppConfig appConfig = AppConfig.instance();
        AppSettings persistentSettings = UserPersistentStorage.current();

        long lastLoginTime;
        if (persistentSettings != null) {
            lastLoginTime = persistentSettings.getLastLoginTime();
        } else {
            Logger.trace("%% InNutshellFyiCounterHandler no UserPersistentStorage");
            lastLoginTime = 0;
        }
        long now = System.currentTimeMillis();
        long diff = now - lastLoginTime;
        boolean reconnecting;
        // A timeout of 0 becomes 3600 seconds, and a negative one never lapses. Example: with
        // 3600, a login 30 minutes ago gives 1,800,000 ms ≤ 3,600,000 and returns true; a login 2
        // hours ago returns false. With no storage the last login counts as 0, so the result is
        // false unless the timeout is negative.
        int fyiSessionTimeout = appConfig.fyiSessionTimeout() == 0 ? 1 * 60 * 60 : appConfig.fyiSessionTimeout();
        if (fyiSessionTimeout <= 0 || diff <= fyiSessionTimeout * 1000L) {
            reconnecting = true;                  // session has not expired
        } else {
            reconnecting = false;
        }
        Logger.debug("lastLoginTime=" + lastLoginTime + "; now=" + now + "; diff=" + diff + "; fyiSessionTimeout=" + fyiSessionTimeout + "sec; " +
                " reconnecting=" + reconnecting
        );

        // The stamp moves only when the window has lapsed, so the window runs from the last lapse,
        // not from every login.
        if (!reconnecting && persistentSettings != null) {
            persistentSettings.setLastLoginTime(now);
        }
        return reconnecting;
    }


    public boolean onLoginCompleted(boolean reconnecting) {
        boolean sessionExpired;

        synchronized (lock) {
            this.reconnecting = reconnecting;
            // A resumed session with no auto-logout pending counts as already shown, which cancels
            // the next pending FYI in tryShowFyi.
            fyiShown = AppConfig.instance().isResumedSession() && !AutoLogoutMgr.isPending();
        }
        // The value sent and returned is isSessionExpired's result, which is true while the last
        // login is still within the timeout.
        sessionExpired = isSessionExpired();

        FyiSessionMessage message = FyiSessionMessage.create(sessionExpired);
        AppConfig.instance().sendMessage(message, null);

        return sessionExpired;
    }

    public final boolean isFyiActivity(Activity activity) {
        if (activity != null && ServiceLocator.hasFyi()) {
            // Matched by class name against both the FYI activity and the FYI details activity.
            final Class[] activities = {ServiceLocator.fyiConfig().fyiActivityClass(), ServiceLocator.fyiConfig().fyiDetailsActivityClass()};
            for (int i = 0; i < activities.length; i++) {
                if (activities[i].getName().equals(activity.getClass().getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Message sent after login: the constructor passes "u" to the base, writeHeader writes
     * MESSAGE_TYPE "F", and create adds a one-byte RECONNECTING field of 1 or 0.
     */
    public static class FyiSessionMessage extends AnnotationResult {
        public FyiSessionMessage() {
            super("u");
        }

        public static FyiSessionMessage create(boolean sessionExpired) {
            FyiSessionMessage message = new FyiSessionMessage();
            message.prepare();

            byte[] buffer = new byte[1];
            buffer[0] = (byte) (sessionExpired ? 1 : 0);
            message.addField(FieldTags.RECONNECTING.withBytes(buffer));

            return message;
        }

        @Override
        public void writeHeader(StringBuffer buildBuffer) {
            FieldTags.MESSAGE_TYPE.appendTo(buildBuffer, "F");
        }
    }
}
