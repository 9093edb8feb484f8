/*
 * Static helpers for the direct-debit feature. They cover feature checks, carrying a request id,
 * type and account between screens in a Bundle, reading and reporting a URI's entry point, routing
 * to the direct-debit page, and building the web app's refresh message. handleDeepLink ties these
 * together. When the feature is enabled and the URI is a push-message entry, it clears the
 * activity's other bottom sheets and shows the review sheet with the transaction bundle. When the
 * feature is disabled, it shows a not-available snackbar. Pages are invalidated through an
 * app-local broadcast rather than shared state.
 */
package zenralio.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenralio.activity.base.PageActivity;
import zenralio.lorvavia.DirectDebitNotificationBottomSheetDialogFragment;
import zenralio.lorvavia.DirectDebitNotificationType;
import zenralio.shared.app.Analytics;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.orderstrades.OrdersTradesUtils;
import zenralio.shared.persistent.PersistentSettings;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import common.ErrorLogger;
import strings.StringUtils;

import control.AppConfig;
import control.FeatureFlags;

import java.util.Map;
import java.util.Objects;

import keyapp.KeyAppSetup;
import keyapp.KeyAppStatus;

import org.json.JSONException;
import org.json.JSONObject;

import platform.PlatformAccessorImpl;

import app.resources.ids.StringIds;

import app.resources.AndroidResources;

import html.HtmlUtils;

import services.DirectDebitNavigator;
import app.android.ServiceLocator;

import utils.FeaturesHelper;
import utils.SchemeUtils;
import utils.TripleData;

public abstract class DirectDebitUtils {

    /**
     * Three strings kept in TripleData slots in this order: request id, type, account;
     * parseTransactionData builds it the same way. Each getter throws NullPointerException when
     * its slot is null. Because it is stored with putSerializable, it travels in bundles as a
     * Serializable under the key that putTransactionData and getTransactionData share.
     */
    public static class DirectDebitData extends TripleData<String, String, String> {

        public DirectDebitData(String input, String output1, String output2) {
            super(input, output1, output2);
        }

        public String getAccount() {
            String account = super.getValueThree();
            Objects.requireNonNull(account);
            return account;
        }

        public String getRequestId() {
            String requestId = super.getValueOne();
            Objects.requireNonNull(requestId);
            return requestId;
        }

        public String getType() {
            String type = super.getValueTwo();
            Objects.requireNonNull(type);
            return type;
        }

    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks FeatureFlags using the current key-app status and a platform accessor. handleDeepLink
     * gates on this check, not on isDdFeatureEnabled.
     */
    public static boolean isDirectDebitEnabled() {
        return FeatureFlags.isDirectDebitAllowed(KeyAppStatus.current(),
                new PlatformAccessorImpl(ServiceLocator.platform().context()));
    }

    /**
     * Dismisses every BottomSheetDialogFragment the manager holds, except the one tagged with the
     * notification fragment's name; a fragment with no tag counts as dismissable, and fragments of
     * other kinds are left alone.
     */
    public static void dismissDdNotificationSheets(FragmentManager manager) {
        manager.getFragments().stream().filter(fragment -> isBottomSheetFragment(fragment)).filter(fragment -> isNotDdNotificationFragment(fragment)).forEach(fragment -> dismissBottomSheet(fragment));
    }

    /**
     * Without a request id this returns the bare refresh action. With one, e.g. "42", it returns
     * {"action":"refresh","data":{"request_id":"42","type":"lorvavia/dd"}}.
     */
    public static String composeRefreshMessage(String requestId, ErrorLogger log) {
        // Returned as is when the request id is null or empty, or when building the JSON fails.
        String callbackMessage = "{\"action\":\"refresh\"}";

        if (StringUtils.isNotEmpty(requestId)) {
            try {
                JSONObject data = new JSONObject();
                data.put("request_id", requestId);
                data.put("type", "lorvavia/dd");
                JSONObject message = new JSONObject();
                message.put("action", "refresh");
                message.put("data", data);
                // JSONObject escapes slashes, so "lorvavia\/dd" is turned back into "lorvavia/dd".
                callbackMessage = message.toString().replace("\\/", "/");
            } catch (JSONException e) {
                // After logging, the bare refresh action is still returned, so callers always get
                // a message.
                log.err("DirectDebitUtils.composeCallBackMessageForWebApp can't create JSON Object", e);
            }
        }

        return callbackMessage;
    }

    //Intent utils
    public static Bundle putTransactionData(Bundle bundle, DirectDebitData data) {

        // Null data leaves the bundle unchanged. The same bundle is returned for chaining, so
        // createTransactionBundle gives an empty bundle for null data.
        if (data != null) {
            bundle.putSerializable("dd_transaction_data", data);
        }

        return bundle;
    }

    public static Bundle createTransactionBundle(DirectDebitData data) {
        return putTransactionData(new Bundle(), data);
    }

    /**
     * An app-scheme URI whose host plus path is "lorvavia/dd" (host "lorvavia", path "/dd") defers to
     * AppFuncEntryPoints. Any scheme with path "/ibkr/lorvavia/dd" counts as DEEP_LINK. Everything
     * else, and null, gives null.
     */
    public static AppFuncEntryPoints parseEntryPoint(Uri uri) {
        AppFuncEntryPoints entryPoint = null;

        if (uri != null) {
            if (SchemeUtils.isAppScheme(uri.getScheme())
                    && "lorvavia/dd".equals(uri.getHost() + uri.getPath())) {
                entryPoint = AppFuncEntryPoints.getEntryPoint(uri);
            } else if ("/ibkr/lorvavia/dd".equals(uri.getPath())){
                entryPoint = AppFuncEntryPoints.DEEP_LINK;
            }
        }

        return entryPoint;
    }

    public static DirectDebitData getTransactionData(Bundle bundle) {
        DirectDebitData data = null;

        if (bundle != null) {
            // API 33 and later use the typed getter; earlier versions cast the untyped result. A
            // null bundle or a missing key gives null.
            data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? bundle.getSerializable("dd_transaction_data", DirectDebitData.class)
                    : (DirectDebitData) bundle.getSerializable("dd_transaction_data");
        }

        return data;
    }

    /**
     * Builds data only when request_id, account and type are all non-empty; a null map or any
     * missing or empty value gives null. Values are cast to String, so a non-string value throws
     * ClassCastException. Example: request_id "42", type "t", account "A1" give getRequestId "42",
     * getType "t" and getAccount "A1".
     */
    public static DirectDebitData parseTransactionData(Map map) {
        DirectDebitData data = null;
        if (map == null) {
            return null;
        }

        final String requestId = (String) map.get("request_id");
        final String account = (String) map.get("account");
        final String type = (String) map.get("type");

        if (StringUtils.isNotEmpty(requestId) && StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(type)) {
            data = new DirectDebitData(requestId, type, account);
        }

        return data;
    }

    public static boolean isDdFeatureAvailable() {
        return FeatureFlags.isDirectDebitSupported();
    }

    /**
     * Needs isDdFeatureAvailable first, then the FeaturesHelper setting, to both be true.
     */
    public static boolean isDdFeatureEnabled() {
        return isDdFeatureAvailable()
                && FeaturesHelper.instance().isDirectDebitEnabled();
    }

    public static boolean isBottomSheetFragment(Fragment f) {
        return f instanceof BottomSheetDialogFragment;
    }

    public static boolean isNotDdNotificationFragment(Fragment f) {
        return !"DirectDebitNotificationBottomSheetDialogFragment".equals(f.getTag());
    }

    /**
     * Casts without checking, so the argument must be a BottomSheetDialogFragment;
     * dismissDdNotificationSheets filters for that first.
     */
    public static void dismissBottomSheet(Fragment f) {
        ((BottomSheetDialogFragment) f).dismiss();
    }

    /**
     * Snackbar action: the view only supplies the context, and setup opens for the stored key-app
     * user with the source from KeyAppSetup.
     */
    public static void openDdFromSnackbar(View it) {
        ServiceLocator.directDebitNavigator().openKeyAppSetup(it.getContext(), PersistentSettings.INSTANCE.keyAppUser(), KeyAppSetup.source());
    }

    /**
     * Without data this opens the direct-debit list; with data it opens that transaction. When the
     * navigator reports the page is already showing in this activity, it navigates in place
     * instead of starting a screen.
     */
    public static void openDirectDebitPage(Activity activity, DirectDebitData data) {
        boolean isObp = AppConfig.instance().isObp();
        DirectDebitNavigator navigator = ServiceLocator.directDebitNavigator();

        if (data == null) {
            if (navigator.isShowing(activity)) {
                navigator.navigate(activity, null);
                broadcastInvalidatePages();
            } else if (isObp) {
                // In the OBP configuration the list opens as a page of the orders and trades
                // screen. Pages are invalidated only when that screen opened or was reconfigured
                // as a leaf.
                OrdersTradesUtils.ScreenOpenResult openResult = OrdersTradesUtils.openOrdersTradesScreen(activity, OrdersTradesPageType.DIRECT_DEBITS, false);

                if (openResult == OrdersTradesUtils.ScreenOpenResult.OPENED_AS_LEAF
                        || openResult == OrdersTradesUtils.ScreenOpenResult.LEAF_RECONFIGURED) {
                    broadcastInvalidatePages();
                }
            } else {
                activity.startActivity(ServiceLocator.directDebitNavigator().defaultIntent(activity));
            }
        } else {
            if (navigator.isShowing(activity)) {
                navigator.navigate(activity, data);
            } else {
                // Started for a result with request code ResultCodes.DIRECT_DEBIT, which the
                // activity's result handler receives when the page finishes.
                activity.startActivityForResult(navigator.launchIntent(activity, data), ResultCodes.DIRECT_DEBIT);
            }
        }
    }

    //Analytics util
    public static void reportDdEnabled() {
        Analytics.report(Analytics.Event.DD_ENABLED, Boolean.toString(true));
    }

    /**
     * Maps the entry point to an event: DEEP_LINK gives DD_LINK, NOTIFICATION and PUSH_MSG both
     * give DD_PUSH, and WEBAPP gives DD_WEBAPP. A null or unmatched URI, or any other constant,
     * logs an error and reports nothing. Example: path "/ibkr/lorvavia/dd" gives DEEP_LINK, so
     * DD_LINK is sent with "true".
     */
    public static void reportEntryPoint(Uri uri, ErrorLogger log) {
        Analytics.Event ddEntryPointEvent = null;
        AppFuncEntryPoints entryPoint = parseEntryPoint(uri);
        if (entryPoint != null) {
            switch (entryPoint) {
                case DEEP_LINK:
                    ddEntryPointEvent = Analytics.Event.DD_LINK;
                    break;
                case NOTIFICATION:
                case PUSH_MSG:
                    ddEntryPointEvent = Analytics.Event.DD_PUSH;
                    break;
                case WEBAPP:
                    ddEntryPointEvent = Analytics.Event.DD_WEBAPP;
                    break;
            }
        }

        if (ddEntryPointEvent != null) {
            Analytics.report(ddEntryPointEvent, Boolean.toString(true));
        } else {
            log.err(String.format(".DirectDebitUtils.reportEntryPoint: can't report event. URI = %s]", uri));
        }
    }

    /**
     * The reported value is "true" or "false", depending on whether biometrics were used;
     * reportDdDenied follows the same rule.
     */
    public static void reportDdApproved(boolean withBiometrics) {
        Analytics.report(Analytics.Event.DD_APPROVED, Boolean.toString(withBiometrics));
    }

    public static void reportDdDenied(boolean withBiometrics) {
        Analytics.report(Analytics.Event.DD_DENIED, Boolean.toString(withBiometrics));
    }

    /**
     * Sent through LocalBroadcastManager on the application context. Only receivers registered the
     * same way in this process get the INVALIDATE_LORVAVIA_PAGES action.
     */
    public static void broadcastInvalidatePages() {
        LocalBroadcastManager
                .getInstance(ServiceLocator.platform().context().getApplicationContext())
                .sendBroadcast(new Intent("INVALIDATE_LORVAVIA_PAGES"));
    }

    /**
     * When the key app is active, the message only says direct debits are unavailable. Otherwise
     * it says the key app is needed, and the snackbar gets a Learn more action that opens key-app
     * setup. A Toast is used instead when the activity is not a PageActivity or has no snackbar
     * view.
     */
    public static void showDdNotAvailableSnackbar(Activity activity, ErrorLogger log) {
        boolean isDdAvailable = KeyAppStatus.isActive();
        String message = isDdAvailable
                ? AndroidResources.getString(StringIds.DD_NOT_AVAILABLE)
                : HtmlUtils.fillPlaceholder(AndroidResources.getString(StringIds.DD_REQUIRES_KEY_APP), "${keyApp}");
        try {
            ViewGroup snackBarView = ((PageActivity) activity).snackBarView();
            if (snackBarView != null) {
                Snackbar snackbar = Snackbar.make(snackBarView, message, Snackbar.LENGTH_LONG);
                if (!isDdAvailable) {
                    snackbar
                            .setAction(
                                    HtmlUtils.fillPlaceholder(AndroidResources.getString(StringIds.LEARN_MORE), "${keyApp}"),
                                    view -> openDdFromSnackbar(view)
                            );
                }
                snackbar.show();
            } else {
                log.err("DirectDebitUtils.showDdNotAvailableSnackbar(...) - Activity doesn't provide View for Snackbar. Falling back to Toast.");
                showToast(activity, message);
            }
        } catch (ClassCastException ex) {
            log.err("DirectDebitUtils.showDdNotAvailableSnackbar(...) - Activity doesn't provide View for Snackbar. Falling back to Toast.");
            showToast(activity, message);
        }
    }

    /**
     * Returns true when it dealt with the link. That happens when the feature is disabled, which
     * shows the snackbar, or on a push-message entry in a FragmentActivity, which shows the review
     * sheet. Any other entry point, or an activity that is not a FragmentActivity, returns false
     * so the caller handles the URI.
     */
    public static boolean handleDeepLink(Activity activity, Uri uri, DirectDebitData data, ErrorLogger log) {
        if (isDirectDebitEnabled()) {
            AppFuncEntryPoints entryPoint = parseEntryPoint(uri);

            if (entryPoint == AppFuncEntryPoints.PUSH_MSG && activity instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();

                // Other bottom sheets are cleared before the review sheet is shown; null data then
                // gives an empty argument bundle.
                dismissDdNotificationSheets(fm);

                Bundle args = createTransactionBundle(data);

                DirectDebitNotificationBottomSheetDialogFragment.show(fm, DirectDebitNotificationType.REVIEW_DIRECT_DEBITS, args);
                return true;
            }
        } else {
            showDdNotAvailableSnackbar(activity, log);
            return true;
        }
        return false;
    }
}
