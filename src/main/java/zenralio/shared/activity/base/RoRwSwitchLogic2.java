/*
 * Routes activity starts and dialog requests through a read-only versus full-access session check,
 * and relays mode-upgrade broadcasts back to the instance that asked for them. The static
 * startIfAuthorized either hands a request at once to a switch-logic listener or action, or starts
 * the app's launch activity with the request stored in AppContext as pending. Each instance wraps
 * one RoRwSwitchContext, takes a subscription key from it and registers a local receiver in its
 * constructor. Broadcasts whose originator extra equals that key are replayed through
 * handleSwitchIntent. release unregisters the receiver and drops the context.
 */
package zenralio.shared.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenralio.shared.app.AppContext;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ContextAction;
import zenralio.shared.util.PipSupport;

import com.connection.auth2.AuthConnection;

import common.ILog;
import strings.StringUtils;
import app.android.ServiceLocator;
import ssoserver.AppSection;
import utils.Logger;
import utils.OptionalValue;
import utils.PrefixedLogger;

public class RoRwSwitchLogic2 implements RoRwSwitchLogic
{
    /**
     * Shared fallback for the three start methods once the context is gone; it only logs, so the
     * request is dropped.
     */
    public final Runnable noProviderAction = ()-> reportMissingProviderStartRw();

    /**
     * Empty after release; instance methods reach the context only through ifPresentOrElse or map.
     */
    public OptionalValue<RoRwSwitchContext> provider;

    /**
     * Set on each upgrade broadcast: true when its originator matched subscriptionKey, even if the
     * start was skipped because the activity was not visible.
     */
    public boolean roRwHandled;

    public BroadcastReceiver upgradeReceiver;
    /**
     * Fixed for the instance's lifetime; written as the originator extra on upgrade intents and
     * compared against incoming broadcasts.
     */
    public final String subscriptionKey;

    /**
     * The hash code suffix tells apart log lines from several live instances.
     */
    public final ILog logger = new PrefixedLogger(getLogTag() + "@" + hashCode());

    public static void startActivity(RoRwSwitchContext context, Intent intent, Integer requestCode)
    {
        startIntentActivity(context, intent, requestCode, null);
    }

    public static void startIntentActivity(RoRwSwitchContext context, Intent intent, Integer requestCode,
            Bundle bundle)
    {
        try
        {
            // The intent must name an explicit component; its class name is resolved and wrapped
            // into a switch intent with a fresh subscription key, the original extras, flags,
            // request code and bundle.
            Class<?> sectionClass = Class.forName(intent.getComponent().getClassName());
            Intent switchIntent = RoRwSwitchContext.createSwitchIntent(sectionClass, intent.getExtras(),
                    context.createSubscriptionKey().asString(), intent.getFlags(), requestCode, bundle);
            // No section is passed, so in read-only mode the launch activity starts with the
            // switch intent pending, while in full-access mode the switch intent goes straight to
            // the context's own switch logic.
            startIfAuthorized(context.getActivity(), null, null, switchIntent, context.roRwSwitchLogic());
        }
        catch (ClassNotFoundException e)
        {
            Logger.err("RoRwSwitchLogic.startActivity due class was not found in start Intent. "
                    + e.getMessage());
        }
    }

    public static boolean startFullAuthProcedure(Context contextActivity)
    {
        // The result stays true in every path, including a null activity or a failed package
        // lookup.
        boolean result = true;
        try
        {
            if (contextActivity != null)
            {
                Intent auth = createLaunchIntent(contextActivity, null, null);
                // Replaces the relogin extra that createLaunchIntent sets, so full authentication
                // is asked for even outside read-only mode.
                auth.putExtra("zenralio.app.auto.approval.relogin", true);
                contextActivity.startActivity(auth);
            }
            else
            {
                Logger.err("Unable to start full auth procedure due to missing caller activity!");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.logException(e);
        }
        return result;
    }

    public static boolean startWithListener(Activity contextActivity, ContextAction<? super android.content.Context> action)
    {
        // With no section, the action runs at once in full-access mode; in read-only mode it waits
        // as a pending action behind the launch activity.
        return startWithAuthCheck(contextActivity, null, action);
    }

    public static boolean startWithAuthCheck(Context contextActivity, AppSection activitySection,
            ContextAction action)
    {
        return startIfAuthorized(contextActivity, activitySection, action, null, null);
    }

    // Returns false when the start was handed to the listener instead of launching the app activity.
    public static boolean startIfAuthorized(Context contextActivity, AppSection activitySection,
            ContextAction action, Intent targetActivityIntent, RoRwSwitchLogic roRwSwitchLogic)
    {
        // Example: in read-only mode, a section that supports read-only runs the listener or
        // action and returns false, while a missing section starts the launch activity and returns
        // true.
        boolean roMode = AppContext.instance().isRoMode();

        boolean startIgnore = false;
        boolean authAllowed = AuthConnection.isAuthAllowed();

        if (roMode)
        {
            if (activitySection != null && activitySection.supportsReadOnly())
            {
                startIgnore = true;
                dispatchToListener(contextActivity, action, targetActivityIntent, roRwSwitchLogic);
            }
        }
        else
        {
            // In full-access mode a request is handled in place when auth is not allowed or no
            // section was given; only a section with auth allowed goes through the launch
            // activity.
            if (!authAllowed)
            {
                startIgnore = true;
                dispatchToListener(contextActivity, action, targetActivityIntent, roRwSwitchLogic);
            }
            else if (activitySection == null)
            {
                startIgnore = true;
                dispatchToListener(contextActivity, action, targetActivityIntent, roRwSwitchLogic);
            }
        }

        // A failed package lookup is only logged, and the method still returns true.
        if (startIgnore == false)
        {
            try
            {
                Intent launchIntent = createLaunchIntent(contextActivity, targetActivityIntent, action);
                contextActivity.startActivity(launchIntent);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Logger.logException(e);
            }
        }
        return !startIgnore;
    }

    public RoRwSwitchLogic2(RoRwSwitchContext context)
    {
        provider = OptionalValue.of(context);
        subscriptionKey = context.createSubscriptionKey().asString();

        // Every upgrade broadcast in the process reaches each registered instance; the originator
        // check below keeps each instance to its own requests.
        upgradeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                provider.ifPresentOrElse(
                        (c)-> onRoRwUpgrade(intent, context, c),
                        ()-> reportMissingProvider());
            }

            public final void reportMissingProvider()
            {
                logger.err(".BroadcastReceiver.onReceive. Context provider is absent");
            }

            public final void onRoRwUpgrade(Intent intent, Context context, RoRwSwitchContext roRwSwitchContext)
            {
                String switchOriginator = intent.getStringExtra("zenralio.base.RO_RW.originator");
                ActivityStates stateMask = roRwSwitchContext.states();
                // Only the instance whose key started the upgrade acts on it, and only while its
                // activity is visible; otherwise the switch is logged and dropped.
                if (StringUtils.areEqual(switchOriginator, subscriptionKey))
                {
                    if (stateMask.isVisible())
                    {
                        handleSwitchIntent(context, intent);
                    }
                    else
                    {
                        Logger.warning(String.format(
                                "onRoRwUpgrade:provider \"%s\" handled RO-RW switch but skipped due current state=\"%s\"",
                                roRwSwitchContext.getActivity(), stateMask));
                    }
                }
                roRwHandled = StringUtils.areEqual(switchOriginator, subscriptionKey);
            }
        };

        // Registered on the application context, so the registration stays in place until release
        // unregisters it.
        LocalBroadcastManager.getInstance(ServiceLocator.instance().context().getApplicationContext())
        .registerReceiver(upgradeReceiver, new IntentFilter("zenralio.RO_RW_UPGRADE_ACTION"));
    }

    public String getLogTag()
    {
        return "RoRwSwitchLogic";
    }

    public static Intent createLaunchIntent(Context contextActivity,
            Intent targetActivityIntent, ContextAction action) throws PackageManager.NameNotFoundException
    {
        // A missing app package throws NameNotFoundException to the caller.
        Context target = contextActivity.createPackageContext(BaseUIUtil.appPackage, 0);
        Intent activity = new Intent(target, ServiceLocator.config().launchActivityClass());

        // A target intent takes precedence: when both are given, the action is not stored.
        if (targetActivityIntent != null)
        {
            AppContext.instance().setPendingIntent(targetActivityIntent);
        }
        else if (action != null)
        {
            AppContext.instance().setPendingAction(action);
        }

        activity.putExtra("zenralio.activity.video.extra_started_from_video_task",
                PipSupport.isCurrentAppActivity(contextActivity));
        // the launcher hands its extras on to the login screen; only a read-only session's start asks for the full-access login
        activity.putExtra("zenralio.app.auto.approval.relogin", AppContext.instance().isRoMode());
        return activity;
    }

    public static void dispatchToListener(Context contextActivity, ContextAction action,
            Intent targetActivityIntent, RoRwSwitchLogic roRwSwitchLogicListener)
    {
        // A listener takes precedence over the action; with neither, nothing happens.
        if (roRwSwitchLogicListener != null)
        {
            roRwSwitchLogicListener.handleSwitchIntent(contextActivity, targetActivityIntent);
        }
        else if (action != null)
        {
            action.execute(contextActivity);
        }
    }

    /** Starts the intent's activity when the session mode allows it (see startActivityAsync). */
    public void launch(Intent intent)
    {
        startActivityAsync(intent);
    }

    public void startActivityAsync(Intent intent)
    {
        provider.ifPresentOrElse(
                (activityContext) -> startActivityFromIntent(intent, activityContext),
                noProviderAction);
    }

    public void startActivityForResultAsync(Intent intent, Integer requestCode)
    {
        provider.ifPresentOrElse(
                (c)-> startActivityWithRequestCode(intent, requestCode, c),
                noProviderAction);
    }

    public void startActivityForResultWithBundleAsync(Intent intent, Integer requestCode, Bundle bundle)
    {
        provider.ifPresentOrElse(
                (c) -> startActivityWithRequestCodeAndBundle(intent, requestCode, bundle, c),
                noProviderAction);
    }

    public final void reportMissingProviderStartRw()
    {
        logger.err(".startActivityRwMode. Context provider is absent");
    }

    public static void startActivityFromIntent(Intent intent, RoRwSwitchContext context)
    {
        startIntentActivity(context, intent, null, null);
    }

    public static void startActivityWithRequestCode(Intent intent, Integer requestCode,
            RoRwSwitchContext context)
    {
        startIntentActivity(context, intent, requestCode, null);
    }

    public static void startActivityWithRequestCodeAndBundle(Intent intent, Integer requestCode,
            Bundle bundle, RoRwSwitchContext context)
    {
        startIntentActivity(context, intent, requestCode, bundle);
    }

    public void showDialogInRwMode(int dialogId)
    {
        provider.ifPresentOrElse(
                (c)-> startRwModeForDialog(dialogId, c),
                ()-> reportMissingProviderShowDialog());
    }

    public final void startRwModeForDialog(int dialogId, RoRwSwitchContext context)
    {
        Activity activity = context.getActivity();
        if (activity != null)
        {
            Intent intent = RoRwSwitchContext.createUpgradeIntent(subscriptionKey, dialogId);
            // Passing this instance as the listener means that in full-access mode the intent is
            // handled here at once by handleSwitchIntent.
            startIfAuthorized(activity, null, null, intent, this);
        }
    }

    public final void reportMissingProviderShowDialog()
    {
        logger.err(".showDialogInRwMode: Context provider is null");
    }

    public final void upgradeWithBundle(Bundle activityBundle, RoRwSwitchContext roRwSwitchContext)
    {
        Activity activity = roRwSwitchContext.getActivity();
        if (activity != null)
        {
            Intent intent = new Intent("zenralio.RO_RW_UPGRADE_ACTION");
            if (activityBundle != null)
            {
                // The originator key is written into the caller's own bundle before its contents
                // are copied onto the intent.
                activityBundle.putString("zenralio.base.RO_RW.originator", subscriptionKey);
                intent.putExtras(activityBundle);
            }
            else
            {
                intent.putExtra("zenralio.base.RO_RW.originator", subscriptionKey);
            }
            // The action and originator extra are the ones the constructor's receiver filters and
            // matches on.
            startIfAuthorized(activity, null, null, intent, this);
        }
    }

    public final void reportMissingProviderStartRoRw()
    {
        logger.err(".startRoRwSwitch: Context provider is null");
    }

    public void upgradeToRw(Bundle activityBundle)
    {
        provider.ifPresentOrElse((c) -> upgradeWithBundle(activityBundle, c),
                ()-> reportMissingProviderStartRoRw());
    }

    public boolean handleRoRwUpgrade(Activity app, Intent intent)
    {
        boolean result = false;
        logger.log("onRoRwUpgrade app = " + app + " intent = " + intent);
        if (intent != null)
        {
            // An activity class extra wins over a dialog id; Integer.MIN_VALUE marks an absent
            // result code or dialog id.
            String activityClassName = intent.getStringExtra("zenralio.base.RO_RW.activityclass");
            if (StringUtils.isNotEmpty(activityClassName))
            {
                try
                {
                    Class<?> activityClass = Class.forName(activityClassName);

                    Intent newIntentToStart = new Intent();

                    newIntentToStart.setClass(app, activityClass);
                    Bundle b = intent.getBundleExtra("zenralio.base.RO_RW.activitybundle");
                    if (b != null)
                    {
                        newIntentToStart.putExtras(b);
                    }
                    newIntentToStart.setFlags(intent.getFlags());
                    int resultCode = intent.getIntExtra(
                            "zenralio.base.RO_RW.startForResultCode", Integer.MIN_VALUE);
                    // Example: a startForResultCode extra of 7 starts for result with request code
                    // 7; without the extra the activity starts plainly.
                    if (resultCode == Integer.MIN_VALUE)
                    {
                        app.startActivity(newIntentToStart);
                    }
                    else
                    {
                        app.startActivityForResult(newIntentToStart, resultCode);
                    }

                }
                catch (ClassNotFoundException e)
                {
                    logger.err(" can't process intent. Class was not found for name " + activityClassName);
                }
                // Reported as handled even when the class lookup failed and nothing started.
                result = true;
            }
            else
            {
                int dialogId = intent.getIntExtra("zenralio.base.RO_RW.dialogId", Integer.MIN_VALUE);
                if (dialogId != Integer.MIN_VALUE)
                {
                    app.showDialog(dialogId);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public final boolean handleSwitchIntent(Context context, Intent intent)
    {
        boolean result = false;
        // A non-Activity context, such as the one a broadcast receiver gets, is replaced by the
        // wrapped context's activity; with none, false is returned.
        if (!(context instanceof Activity))
        {
            context = provider.map((c) -> c.getActivity()).orElse(null);
        }

        if (context != null)
        {
            result = handleRoRwUpgrade((Activity)context, intent);
        }
        return result;
    }

    public boolean isRoRwHandled()
    {
        return roRwHandled;
    }

    public void release()
    {
        if (upgradeReceiver != null)
        {
            LocalBroadcastManager.getInstance(
                    ServiceLocator.instance().context().getApplicationContext()).unregisterReceiver(upgradeReceiver);
        }

        // After this the start methods only log and upgrade broadcasts no longer reach this
        // instance.
        provider = OptionalValue.empty();
        upgradeReceiver = null;
    }
}
