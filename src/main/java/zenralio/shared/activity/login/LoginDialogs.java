/*
 * Provides static factories for login-related dialogs. The sign-in and demo dialogs share
 * decorateDialog, which offers an SSO-server launch plus a cancel button when a trading username
 * is known, and a plain OK otherwise. The retry dialog routes its positive button through the
 * trading navigator's retry with the caller's action. Message text comes from HtmlUtils resources
 * with the ${mobileTws} placeholder substituted.
 */
package zenralio.shared.activity.login;

import accountdialog.ActivityLauncher;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.TypedValue;

import zenralio.shared.ui.ThemedProgressDialog;
import zenralio.shared.util.BaseUIUtil;

import strings.StringUtils;

import dialogs.ActionDialog;
import dialogs.BaseDialog;

import html.HtmlUtils;

import app.resources.ids.AttrIds;
import app.resources.ids.StringIds;

import app.resources.AndroidResources;

import app.android.ServiceLocator;

import ssoserver.AppSection;

public abstract class LoginDialogs {
    /**
     * The buttons depend on the username at creation time; an existing dialog keeps them if the
     * login state changes later.
     */
    public static BaseDialog decorateDialog(final Activity activity, BaseDialog dialog) {
        final String username = ServiceLocator.getTradingNavigator().getUsername();
        if (StringUtils.isNotEmpty(username)) {
            dialog.setPositiveButton(HtmlUtils.resolve(HtmlUtils.positiveLabel), () -> launchSsoServer(activity));
            dialog.setNegativeButton(AndroidResources.getString(StringIds.cancelLabel), null);
        } else {
            dialog.setPositiveButton(AndroidResources.getString(StringIds.okButton), null);
        }
        // Passes null as the dismiss action, so dismissing the dialog runs no extra action.
        dialog.setOnDismissAction(null);
        return dialog;
    }

    public static BaseDialog createSignInDialog(final Activity activity) {
        final BaseDialog dialog = new BaseDialog(activity, 47, false, false, null);
        dialog.setMessage(HtmlUtils.substitute(HtmlUtils.resolve(HtmlUtils.signInMessage), "${mobileTws}"));
        return decorateDialog(activity, dialog);
    }

    public static BaseDialog createDemoDialog(final Activity activity) {
        final BaseDialog dialog = new BaseDialog(activity, 42, false, false, HtmlUtils.resolve(HtmlUtils.demoTitle));
        dialog.setMessage(HtmlUtils.substitute(HtmlUtils.resolve(HtmlUtils.demoMessage), "${mobileTws}"));
        return decorateDialog(activity, dialog);
    }

    public static BaseDialog createRetryDialog(final Activity activity, final Runnable retryAction) {
        final BaseDialog dialog = new ActionDialog(activity, 41, false, false, HtmlUtils.resolve(HtmlUtils.retryTitle));
        dialog.setMessage(HtmlUtils.substitute(HtmlUtils.resolve(HtmlUtils.retryMessage), "${mobileTws}"));
        dialog.setPositiveButton(HtmlUtils.resolve(HtmlUtils.retryButton), new Runnable() {
            @Override
            public void run() {
                // The caller's action is not run here; it is passed to the trading navigator's
                // retry.
                ServiceLocator.getTradingNavigator().retry(retryAction);
            }
        });
        dialog.setNegativeButton(HtmlUtils.resolve(HtmlUtils.cancelButton), null);
        dialog.setOnDismissAction(null);
        return dialog;
    }

    public static Dialog createWarningDialog(final Activity activity) {
        return BaseUIUtil.createProgressDialog(activity, 46,
                ServiceLocator.getTradingNavigator().getProgress().getDefaultCallback());
    }

    public static ProgressDialog createProgressDialog(final Activity activity) {
        final TypedValue theme = new TypedValue();
        // The dialog theme is resolved from the activity's progressDialogTheme attribute, and the
        // dialog starts as a horizontal bar at 50.
        activity.getTheme().resolveAttribute(AttrIds.progressDialogTheme, theme, true);
        final ProgressDialog dialog = new ThemedProgressDialog(activity, theme.resourceId);
        dialog.setMessage(HtmlUtils.resolve(HtmlUtils.progressMessage));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(50);
        return dialog;
    }

    public static void launchSsoServer(final Activity activity) {
        ActivityLauncher.launch(activity, AppSection.SSO_SERVER);
    }
}
