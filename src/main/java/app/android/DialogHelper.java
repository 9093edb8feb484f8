package app.android;

import account.AllocationDataHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.login.LoginDialogs;
import zenralio.shared.log.Uploader;
import zenralio.shared.util.BaseUIUtil;

import accountdialog.ActivityLauncher;

import quotes.QuoteDialogs;

import app.resources.ids.StringIds;

import trading.AllocationDialogs;

import utils.ErrorInfo;

/**
 * Creates shared dialogs by id and holds the current activity and dialog class.
 */
public abstract class DialogHelper {


    /**
     * Static and public, so any code may overwrite it. getActivity returns whatever was set last,
     * or null before the first setActivity.
     */
    public static Activity currentActivity;

    public static Class dialogClass;

    // ========================================
    // Configuration menu helpers
    // ========================================

    /**
     * Checks if activity has configuration items.
     *
     * @param activity the activity to check
     * @return true if activity has config items, false otherwise
     */
    public static boolean hasConfigItems(Activity activity) {
        // Also false for a null activity, since instanceof is false for null.
        if (!(activity instanceof ConfigMenuItems)) {
            return false;
        }

        return ((ConfigMenuItems) activity).configItemsPresent();
    }

    // ========================================
    // Dialog handling
    // ========================================

    /**
     * Handles dialog dismissal by removing dialog 76 from the activity.
     *
     * @param activity the activity that shows the dialog
     * @param dialog the dismissed dialog
     */
    public static void onDialogDismissed(final Activity activity, final DialogInterface dialog) {
        // Removing the managed dialog drops Android's cached instance. The next showDialog(76)
        // then calls createDialog again and reads the current error, instead of reshowing the old
        // message. The dialog argument is not used.
        activity.removeDialog(76);
    }

    /**
     * Creates a dialog by ID.
     *
     * @param dialogId the dialog identifier
     * @param args dialog arguments
     * @param activity the activity
     * @return the created dialog, or null
     */
    public Dialog createDialog(int dialogId, Bundle args, Activity activity) {
        // Unknown ids fall through to default and return null.
        switch (dialogId) {
            case 9:
                return Uploader.createUploadDialog(activity);

            case 10:
                return Uploader.createUploadResultDialog(activity);

            case 45:
                return LoginDialogs.createProgressDialog(activity);

            case 46:
                return LoginDialogs.createWarningDialog(activity);

            case 26:
                // args must be non-null here. The allocation text is read under this key and then
                // parsed by AllocationDataHolder.
                String perCurrency = args.getString("zenralio.act.order.account");
                AllocationDataHolder allocationData = AllocationDataHolder.parse(perCurrency);
                return AllocationDialogs.create(activity, allocationData);

            case 206:
                return ActivityLauncher.createInfoDialog(activity);

            case 48:
                return ActivityLauncher.createConfirmDialog(activity);

            case 60:
                return QuoteDialogs.createDialog(activity);

            case 76:
                // getErrorInfo must return an error here, because getMessage is called on the
                // result without a check.
                ErrorInfo lastError = ActivityBaseHolder.getErrorInfo();

                return BaseUIUtil.createAlertDialogBuilder(activity)
                            .setTitle(StringIds.DIALOG_TITLE)
                            .setMessage(lastError.getMessage())
                            .setPositiveButton(StringIds.OK, null)
                            .setOnDismissListener(dialog -> {
                               onDialogDismissed(activity, dialog);
                            })
                            .create();

            default:
                return null;
        }
    }

    public static Class getDialogClass(){
        return dialogClass;
    }

    public static void setDialogClass(Class dialog){
        dialogClass = dialog;
    }

    public static Activity getActivity(){
        return currentActivity;
    }

    public static void setActivity(Activity activity){
        currentActivity = activity;
    }


}
