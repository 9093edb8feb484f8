package accountdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import dialogs.BaseDialog;

import html.HtmlUtils;

import ssoserver.AppSection;
import ssoserver.RestWebAppSsoParamsMgr;

import utils.Logger;

import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

/**
 * Opens sections of the account portal: it asks the session for single-sign-on parameters and
 * opens the portal page of the section, signed in with the SSO token, outside the app.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /** The name this app gives itself to the portal. */
    public static final String CLIENT_APP = "mobile";

    public static String getClientApp() {
        return CLIENT_APP;
    }

    public static String clientAppName() {
        return CLIENT_APP;
    }

    /** The portal page of a section, signed in with the token. */
    public static String sectionUrl(String serverUrl, String token, AppSection section) {
        StringBuilder sb = new StringBuilder(serverUrl);
        if (!serverUrl.endsWith("/")) {
            sb.append('/');
        }
        sb.append("sso/").append(Uri.encode(section.getName()));
        sb.append("?token=").append(Uri.encode(token)).append("&client_app=").append(CLIENT_APP);
        if (section.getAction() != null) {
            sb.append("&action=").append(Uri.encode(section.getAction()));
        }
        for (Map.Entry<String, String> e : section.getParams().entrySet()) {
            sb.append('&').append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }

    /** Opens the section; false when there is no context to open it from. The app's own page of a section (recurring investments, the IA portfolio) opens in the app. */
    public static boolean launch(Context context, AppSection section) {
        if (context == null || section == null) {
            return false;
        }
        if (context instanceof Activity && section.getName().equals(RecurringInvestmentManager.getAppSection().getName())) {
            RecurringInvestmentManager.openRecurringInvestment((Activity) context, null, null);
            return true;
        }
        if (context instanceof Activity && section.getName().equals(AppSection.PORTFOLIO.getName())) {
            // the IA portfolio: its target, when given, is "model:" and the model's code
            final String target = section.getParams().get("TARGET");
            zenralio.activity.partitions.IaPartitionActivity.open((Activity) context,
                    target != null && target.startsWith("model:") ? target.substring("model:".length()) : null);
            return true;
        }
        Context app = context.getApplicationContext();
        RestWebAppSsoParamsMgr.requestParams(app, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2,
                new RestWebAppSsoParamsMgr.ISsoParametersListener() {
                    @Override
                    public void onParamsReceived(RestWebAppSsoParamsMgr.SsoParams params) {
                        openUrl(app, sectionUrl(params.getServerUrl(), params.getToken(), section));
                    }

                    @Override
                    public void onError(String message, ErrorCode code) {
                        Logger.warn("ActivityLauncher: cannot open " + section + ": " + message);
                    }
                });
        return true;
    }

    /**
     * Asks the session for SSO parameters and gives the callback the web-app params of the
     * section's page, signed in (its URL carries the token); null when the session can't sign in.
     */
    public static void requestSsoLink(Context context, AppSection section, java.util.function.Consumer<zenralio.shared.web.WebAppParams> callback) {
        RestWebAppSsoParamsMgr.requestParams(context != null ? context.getApplicationContext() : null, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2,
                new RestWebAppSsoParamsMgr.ISsoParametersListener() {
                    @Override
                    public void onParamsReceived(RestWebAppSsoParamsMgr.SsoParams params) {
                        callback.accept(new zenralio.shared.web.WebAppParams()
                                .setBaseUrl(sectionUrl(params.getServerUrl(), params.getToken(), section))
                                .setSkipSsoAuthentication(true));
                    }

                    @Override
                    public void onError(String message, ErrorCode code) {
                        Logger.warn("ActivityLauncher: no SSO link for " + section + ": " + message);
                        callback.accept(null);
                    }
                });
    }

    /** Tells that the page can't go on; its button runs onClose (which closes the page). */
    public static Dialog createDialog(Activity activity, Runnable onClose) {
        BaseDialog dialog = new BaseDialog(activity, 0, true, true, null);
        dialog.setMessage(HtmlUtils.resolve(HtmlUtils.signInMessage));
        dialog.setPositiveButton(HtmlUtils.resolve(HtmlUtils.positiveLabel), onClose);
        return dialog;
    }

    /** Opens the portal's trading-permission settings; reason tells the portal why they are shown. */
    public static void showTradingPermissionSettings(Activity activity, String reason) {
        AppSection section = new AppSection("TRADING_PERMISSIONS", null);
        if (reason != null) {
            section.getParams().put("reason", reason);
        }
        launch(activity, section);
    }

    public static void open(Context context, AppSection section) {
        launch(context, section);
    }

    public static void openSection(Context context, AppSection section) {
        launch(context, section);
    }

    /**
     * Opens the server link of the given kind (a navigation menu item): the link known already,
     * else the one the links service answers.
     */
    public static void openLink(final Activity activity, final pb.LinkTypes type) {
        final pb.LinkInfo known = control.ControlManager.getInstance().getLink(type);
        if (known != null) {
            openUrl(activity, known.url());
            return;
        }
        control.ControlManager.getInstance().requestLinks(type, new pb.LinkCallback() {
            @Override
            public void onLinksReceived(java.util.Map links) {
                final pb.LinkInfo link = control.ControlManager.findLink(type, links);
                if (link != null) {
                    activity.runOnUiThread(() -> openUrl(activity, link.url()));
                }
            }
        });
    }

    /** Opens a link outside the app; false when nothing can open it. */
    public static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Logger.warn("ActivityLauncher: nothing opens " + url);
            return false;
        }
    }

    /** Tells that the page opens in the account portal. */
    public static Dialog createInfoDialog(Activity activity) {
        BaseDialog dialog = new BaseDialog(activity, 0, true, true, null);
        dialog.setMessage(HtmlUtils.resolve(HtmlUtils.signInMessage));
        dialog.setPositiveButton(HtmlUtils.resolve(HtmlUtils.positiveLabel), null);
        return dialog;
    }

    /** Asks before leaving the app for the account portal. */
    public static Dialog createConfirmDialog(Activity activity) {
        BaseDialog dialog = new BaseDialog(activity, 0, true, true, null);
        dialog.setMessage(HtmlUtils.resolve(HtmlUtils.signInMessage));
        dialog.setPositiveButton(HtmlUtils.resolve(HtmlUtils.positiveLabel), () -> launch(activity, AppSection.getDefaultSection()));
        dialog.setNegativeButton(HtmlUtils.resolve(HtmlUtils.cancelButton), null);
        return dialog;
    }
}
