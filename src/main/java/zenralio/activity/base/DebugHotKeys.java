/*
 * Debug hot-key actions that change static CQE test switches, reset timestamps in the user's
 * settings, show a sample explanation dialog or install an order-submit interceptor, each
 * confirming with a toast. Each public ActivityAction field only forwards its activity to one
 * static method. Several field names do not match what that method does, so treat the method
 * called as the guide. The three methods that write AppSettings skip the write when
 * UserPersistentStorage returns null settings, and toast a request to log in instead. The changed
 * state lives in static fields, stored user settings or the session's interceptor hub, so it
 * outlives the activity that triggered it.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.app.R;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import control.AppConfig;

import dialogs.ExplanationDialogs;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import app.remote.CqeConfig;
import app.remote.CqeManager;
import app.remote.CqeResponse;

import app.resources.AndroidResources;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.CqeResponseStub;

public abstract class DebugHotKeys {
    /**
     * Runs clearCqeResponseCache, which toggles the forced pending-message stub in CqeManager.
     */
    public static ActivityActions.ActivityAction resetCqeTaskAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            clearCqeResponseCache(activity);
        }
    };


    public static ActivityActions.ActivityAction resetLoginMessagesAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            resetLoginMessageTime(activity);
        }
    };


    public static ActivityActions.ActivityAction forcePendingTasksAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            forcePendingTasksResponse(activity);
        }
    };


    public static ActivityActions.ActivityAction overrideCqeLinkAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            showCqeLinkOverrideDialog(activity);
        }
    };


    /**
     * Runs resetCqeJ2Stub, which cycles CqeResponse.debugStub.
     */
    public static ActivityActions.ActivityAction toggleCqeSimulationAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            resetCqeJ2Stub(activity);
        }
    };


    /**
     * Runs resetCqeIStub, which toggles CqeManager.useMockServices.
     */
    public static ActivityActions.ActivityAction clearCqeCacheAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            resetCqeIStub(activity);
        }
    };


    /**
     * Runs showLiquidationExplanation, which opens a sample explanation dialog.
     */
    public static ActivityActions.ActivityAction toggleBlockingAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            showLiquidationExplanation(activity);
        }
    };


    public static ActivityActions.ActivityAction addOrderInterceptorAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            addOrderSubmitInterceptor(activity);
        }
    };


    public static ActivityActions.ActivityAction setCqeCacheTimeAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            setCqeCacheTime(activity);
        }
    };


    public static ActivityActions.ActivityAction resetPendingTasksSuccessAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            resetPendingTasksSuccessTime(activity);
        }
    };

    /**
     * Runs toggleCqeInvalidateSimulation, which flips the webapp CQE-invalidate simulation flag.
     */
    public static ActivityActions.ActivityAction showLogoutAction = new ActivityActions.ActivityAction() {
        @Override
        public void run(Activity activity) {
            toggleCqeInvalidateSimulation(activity);
        }
    };

    /**
     * Mutates the static stub held by CqeManager through toggle, then toasts the stub's toString
     * so the new state is visible.
     */
    public static void clearCqeResponseCache(Activity activity) {
        CqeResponseStub cqeStub = CqeManager.forcePendingMessageResponse;
        cqeStub.toggle();
        Toast.makeText(activity, cqeStub.toString(), Toast.LENGTH_SHORT).show();
    }

    public static void resetLoginMessageTime(Activity activity) {
        AppSettings appSettings = UserPersistentStorage.getUserSettings();
        if (appSettings != null) {
            // Stores -1L in place of a real timestamp; only the non-null settings branch writes
            // anything.
            appSettings.setLoginMessagesShownTime(-1L);
            Toast.makeText(activity, "Last shown login messages time has been reset", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Private hot key was not applied. Please login before", Toast.LENGTH_SHORT).show();
        }
    }

    public static void toggleCqeInvalidateSimulation(Activity activity) {
        AtomicBoolean simulated = RestWebAppSsoParamsMgr.SSOTypeForWebApps.s_simulateR2CQEInvalidate;
        // Inverts the shared flag from RestWebAppSsoParamsMgr; the toast reports the value read
        // back after the change.
        simulated.set(!simulated.get());
        Toast.makeText(activity,
                String.format("Webapp CQE Invalidate Simulation is %s", simulated.get() ? "ON" : "OFF"),
                Toast.LENGTH_SHORT).show();
    }
    public static void forcePendingTasksResponse(Activity activity) {
        CqeResponseStub cqeForceResponseStub = CqeManager.forcePendingTasksResponse;
        // The stub is cycled before the settings check, so it changes even when no settings exist
        // and the toast says the hot key was not applied.
        cqeForceResponseStub.cycle();
        AppSettings appSettings = UserPersistentStorage.getUserSettings();
        if (appSettings != null) {
            appSettings.setPendingTasksSuccessTime(-1L);
            Toast.makeText(activity, "Force response with 3 pending tasks: " + cqeForceResponseStub, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Private hot key was not applied. Please login before", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showCqeLinkOverrideDialog(final Activity activity) {
        // Passes the current CqeManager.debugUrl as the initial text, and the activity twice: once
        // as the dialog context and once as the toast target.
        new CqeLinkOverrideDialog(activity, "Enter CQE link override URL", CqeManager.debugUrl, activity);
    }

    public static void resetCqeJ2Stub(Activity activity) {
        CqeResponseStub cqeJ2Stub = CqeResponse.debugStub;
        cqeJ2Stub.cycle();
        Toast.makeText(activity, cqeJ2Stub.toString(), Toast.LENGTH_SHORT).show();
    }
    public static void resetCqeIStub(Activity activity) {
        CqeResponseStub cqeIStub = CqeManager.useMockServices;
        cqeIStub.toggle();
        Toast.makeText(activity, cqeIStub.toString(), Toast.LENGTH_SHORT).show();
    }
    public static void showLiquidationExplanation(Activity activity) {
        try {
            // Builds the CQE body from a fixed JSON literal; a JSONException from parse is caught
            // below, where it is only printed and toasted.
            CqeResponse cqeBody = CqeResponse.parse("{\"no_resolution\": true,\"text\": " +
                    "\"<ul><li><b>Trade Date</b></li><li>Trade Time</li></ul>\"}");
            ExplanationDialogs.create(activity,
                    AndroidResources.getString(R.string.LIQUIDATION_TRADE_DEFAULT_EXPLANATION),
                    cqeBody,
                    null).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "JSONException threw.", Toast.LENGTH_SHORT).show();
        }
    }
    public static void addOrderSubmitInterceptor(final Activity activity) {
        // Each call adds a new OrderSubmitInterceptor to the session hub; each one removes itself
        // after handling one matching command.
        AppConfig.getInstance().getSession().getInterceptorHub().addInterceptor(new OrderSubmitInterceptor(activity));
        Toast.makeText(activity, "Added interceptor to Order Entry submit response", Toast.LENGTH_SHORT).show();
    }
    public static void setCqeCacheTime(Activity activity) {
        // Overwrites the static CQE cache time with 30 seconds, i.e. 30000 ms; nothing here
        // restores the former value.
        CqeConfig.cacheTimeMillis = TimeUnit.SECONDS.toMillis(30);
        Toast.makeText(activity, "CQE service cache time was set into 30 sec", Toast.LENGTH_SHORT).show();
    }
    public static void resetPendingTasksSuccessTime(Activity activity) {
        AppSettings appSettings = UserPersistentStorage.getUserSettings();
        if (appSettings != null) {
            // Same -1L reset as in forcePendingTasksResponse, but no stub is cycled.
            appSettings.setPendingTasksSuccessTime(-1L);
            Toast.makeText(activity, "Last success time for CQE service pending_portal_tasks was reset", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Private hot key was not applied. Please login before", Toast.LENGTH_SHORT).show();
        }
    }
}
