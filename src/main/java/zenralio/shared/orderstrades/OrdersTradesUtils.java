/*
 * Helpers for reaching the orders and trades screen. openOrdersTradesScreen either switches a page
 * inside a root container, hands a new intent to a ReconfigurableScreen, or starts a new activity,
 * and reports which of these happened. The bundle helpers read and clear the same extras keys that
 * OrdersTradesIntentBuilder writes. A trades snack bar offers the same navigation from any
 * SnackBarHost activity.
 */
package zenralio.shared.orderstrades;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.util.Pair;

import zenralio.activity.base.SnackBarHost;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.util.AppFuncEntryPoints;

import com.google.android.material.snackbar.Snackbar;

import container.RootContainer;
import control.AppConfig;
import control.FeatureFlags;
import strings.StringUtils;
import app.resources.AndroidResources;
import app.android.ServiceLocator;
import app.resources.ids.StringIds;

import java.util.function.BiConsumer;

import utils.BaseSettingsHelper;

public abstract class OrdersTradesUtils {


    /**
     * Tells the caller how openOrdersTradesScreen handled the request; NOT_OPENED means trading is
     * not allowed.
     */
    public enum ScreenOpenResult {
        NOT_OPENED,

        OPENED_AS_LEAF,

        SWITCHED_IN_ROOT_CONTAINER,

             LEAF_RECONFIGURED }

    public static AppFuncEntryPoints resolveEntryPoint(Uri deepLink) {
        if (deepLink != null) {
            String scheme = deepLink.getScheme();
            // An app-scheme link must have the host tds to be resolved by AppFuncEntryPoints. Any
            // other link, app-scheme links with another host included, matches only by its exact
            // path.
            if (BaseSettingsHelper.isAppScheme(scheme) && "tds".equals(deepLink.getHost())) {
                return AppFuncEntryPoints.getEntryPoint(deepLink);

            } else {
                String path = deepLink.getPath();
                if ("/ibkr/transactions/tds".equals(path)) {
                    return AppFuncEntryPoints.DEEP_LINK;
                }
            }
        }
        return null;
    }

    public static boolean hasConidExchange(Bundle params) {
        return params != null && StringUtils.isNotEmpty(params.getString("zenralio.activity.conidExchange"));
    }

    public static boolean hasLocalSearchText(Bundle params) {
        return params != null && StringUtils.isNotEmpty(params.getString("zenralio.selectcontract.local_search_text"));
    }

    public static void onTradesSnackBarAction(Activity activity, boolean transparent, Snackbar snb, View v) {
        // The snack bar and view are unused, and the open result is discarded.
        openOrdersTradesScreen(activity, OrdersTradesPageType.TRADES, transparent);
    }

    public static OrdersTradesPageType readPageType(Bundle params) {
        final String pageTypeStr = (params != null) ? params.getString("zenralio.activity.orderstrades.destination.tab") : null;
        // A missing or empty tab value gives null, and so does a bundle from the default intent.
        return StringUtils.isNotEmpty(pageTypeStr) ? OrdersTradesPageType.byCodeName(pageTypeStr) : null;
    }

    /**
     * After this runs, hasConidExchange and hasLocalSearchText return false for the bundle.
     */
    public static void clearExtras(Bundle a) {
        if (a != null) {
            a.remove("zenralio.activity.conidExchange");
            a.remove("zenralio.selectcontract.local_search_text");
        }
    }

    public static ScreenOpenResult openOrdersTradesScreen(Activity srcAct, OrdersTradesPageType pageType, boolean transparent) {
        boolean tradingAllowed = AppConfig.instance().isTradingAllowed();
        AppSettings ss = UserPersistentStorage.currentSettings();
        final boolean noPermission = tradingAllowed == false;

        // Returns before any intent is built, so nothing opens without trading permission.
        if (noPermission)
            return ScreenOpenResult.NOT_OPENED;

        boolean openInRoot = false;
        boolean reconfigure = false;
        boolean isRootContainer = srcAct instanceof RootContainer;
        // A root container never counts as reconfigurable, so it either switches in place or
        // starts a new activity.
        boolean isReconfigurableScreen = !isRootContainer && (srcAct instanceof ReconfigurableScreen);
        if (isRootContainer) {
            openInRoot = (ss != null) && ss.isOpenInRoot();

        } else {
            reconfigure = isReconfigurableScreen;
        }

        OrdersTradesIntentBuilder builder = new OrdersTradesIntentBuilder(pageType);
        builder.setOpenInRoot(openInRoot);
        builder.setTransparent(transparent);
        final Intent intent = builder.toIntent(srcAct);
        final ScreenOpenResult result;
        // Example: a root container with no current settings gets openInRoot false and reconfigure
        // false, so it falls through to startActivity and returns OPENED_AS_LEAF.
        if (openInRoot) {
            RootContainer ac = (RootContainer) srcAct;
            ac.switchPage(ServiceLocator.getActivityRouter().ordersTradesPage(), intent.getExtras());
            result = ScreenOpenResult.SWITCHED_IN_ROOT_CONTAINER;

        } else if (reconfigure) {
            ((ReconfigurableScreen) srcAct).onReconfigure(intent);
            result = ScreenOpenResult.LEAF_RECONFIGURED;

        } else {
            srcAct.startActivity(intent);
            result = ScreenOpenResult.OPENED_AS_LEAF;
        }

        return result;
    }

    /**
     * @return true if snack bar was shown
     */
    public static boolean showSnackBarIfAvailable(Activity activity, String titleOpt, String message, boolean transparent) {
        // All three conditions must hold. The tap action calls openOrdersTradesScreen for TRADES,
        // which checks trading permission again.
        boolean available = AppConfig.instance().isTradingAllowed() && FeatureFlags.tradesSnackbarEnabled() && activity instanceof SnackBarHost;
        if (available) {
            Pair<String, BiConsumer<Snackbar, View>> action = new Pair<>(
                    AndroidResources.getString(StringIds.trades_action),
                    (snb, v) -> onTradesSnackBarAction(activity, transparent, snb, v));
            ((SnackBarHost) activity).showSnackBar(titleOpt, message, action);
        }
        return available;
    }
}
