/*
 * Builds the Intent that opens the orders and trades screen. Callers set optional fields through
 * chained setters, then toIntent targets the activity class supplied by the activity router and
 * copies the fields into extras through fillBundle. fillBundle writes a key only for a value that
 * is set, and its keys are the ones OrdersTradesUtils reads back.
 */
package zenralio.shared.orderstrades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import app.contracts.select.ContractSelectedParcelable;
import control.FeatureFlags;
import strings.StringUtils;
import app.android.ServiceLocator;

import utils.FeaturesHelper;
import utils.Logger;

public class OrdersTradesIntentBuilder {
    public final OrdersTradesPageType pageType;
    public final Class activityClass;

    public boolean openInRoot;

    public long orderId;

    public String conidExchange;

    public ContractSelectedParcelable contractDetails;

    public String symbol;
    public String secType;
    public boolean transparent;


    public OrdersTradesIntentBuilder(OrdersTradesPageType pageType) {
        this.pageType = pageType;
        // The target class is fixed when the builder is created, not when toIntent runs.
        this.activityClass = ServiceLocator.getActivityRouter().ordersTradesActivityClass();

    }

    public static Intent createDefaultIntent(Context ctx) {
        final AppSettings ss = UserPersistentStorage.currentSettings();
        // With no current settings the default intent opens outside the root. No page type is set,
        // so no destination tab key is written.
        boolean openInRoot = (ss != null) && ss.isOpenInRoot();
        return new OrdersTradesIntentBuilder(null)
                .setOpenInRoot(openInRoot)
                .toIntent(ctx);
    }

    public Intent toIntent(Context ctx) {
        Intent i = new Intent();
        i.setClass(ctx, activityClass);
        Bundle data = fillBundle(null);
        i.putExtras(data);
        return i;
    }

    /**
     * Adds to the given bundle, or to a new one when it is null, and returns it.
     */
    public Bundle fillBundle(Bundle a) {
        if (a == null)
            a = new Bundle();

        if (pageType != null) {
            String code = pageType.codeName();
            a.putString("zenralio.activity.orderstrades.destination.tab", code);
        }

        if (openInRoot)
            a.putBoolean("open_in_root", true);

        boolean hasContractVal = StringUtils.isNotEmpty(conidExchange);
        // conidExchange is passed only when it is non-empty and one of these holds: the filter is
        // forced, the feature is absent, the filter is unsupported, or the user enabled it.
        // Example: with the feature present and supported, not forced, and the user setting off,
        // the value is dropped.
        boolean useContractVal = hasContractVal &&
                (FeatureFlags.contractFilterForced() ||
                        !FeaturesHelper.instance().hasContractFilterFeature() ||
                        !FeatureFlags.contractFilterSupported() ||
                        PersistentSettings.instance.contractFilterEnabled());
        if (useContractVal) {
            a.putString("zenralio.activity.conidExchange", conidExchange);
        }

        if (contractDetails != null) {
            a.putParcelable("zenralio.contractdetails.data", contractDetails);
        }

        if (StringUtils.isNotEmpty(symbol)) {
            a.putString("zenralio.activity.symbol", symbol);
        }

        if (StringUtils.isNotEmpty(secType)) {
            a.putString("zenralio.activity.secType", secType);
        }

        // orderId is 0 when never set; whether 0 gets written depends on Logger.isInvalidLong.
        if (!Logger.isInvalidLong(orderId)) {
            a.putLong("zenralio.act.order.orderId", orderId);
        }

        if (transparent) {
            a.putBoolean("zenralio.activity.transparent", true);
        }

        return a;
    }

    public OrdersTradesIntentBuilder setConidExchange(String value) {
        conidExchange = value;
        return this;
    }

    public OrdersTradesIntentBuilder setContractDetails(ContractSelectedParcelable value) {
        contractDetails = value;
        return this;
    }

    public OrdersTradesIntentBuilder setOpenInRoot(boolean value) {
        openInRoot = value;
        return this;
    }

    public OrdersTradesIntentBuilder setOrderId(long value) {
        orderId = value;
        return this;
    }

    public OrdersTradesIntentBuilder setSecType(String value) {
        secType = value;
        return this;
    }

    public OrdersTradesIntentBuilder setSymbol(String value) {
        symbol = value;
        return this;
    }

    public OrdersTradesIntentBuilder setTransparent(boolean value) {
        transparent = value;
        return this;
    }
}
