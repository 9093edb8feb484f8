package zenralio.shared.activity.orders;

import android.app.Activity;
import android.widget.Toast;

import app.contracts2.ContractDetails;
import app.resources.AndroidResources;

import control.Record;

import orders.OrderRequest;
import orders.OrderRulesResponse;

import strings.StringUtils;

import utils.Logger;

/**
 * The prices an order ticket estimates with before the server previews the order: the record's
 * price, the price an order would trade at, and the warning for rules that quote prices per
 * several units.
 */
public final class OrderPreviewHelper {

    private OrderPreviewHelper() {
    }

    /** The record's last price as the rules read it: the base of the ticket's estimates; null without one. */
    public static Double getBuyingPower(Record record, OrderRulesResponse rules) {
        String last = record != null ? record.getLastPrice() : null;
        if (StringUtils.isEmpty(last)) {
            return null;
        }
        try {
            Double price = OrderUtils.parsePriceForResponse(last, rules);
            return Logger.isInvalid(price) ? null : price;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The price the order would trade at: its limit price, else its stop price, else the record's
     * reference price for the order's side (bid for a buy, ask for a sell, then mid or last).
     */
    public static Double estimatePrice(Record record, OrderRequest request, OrderRulesResponse rules) {
        if (request != null && !Logger.isInvalid(request.getLimitPrice())) {
            return request.getLimitPrice();
        }
        if (request != null && !Logger.isInvalid(request.getAuxPrice())) {
            return request.getAuxPrice();
        }
        if (record == null) {
            return null;
        }
        Double price = OrderUtils.getReferencePrice(record, request != null ? request.getSide() : 'B', rules);
        return price == null || price == 0.0 ? null : price;
    }

    /** Tells the user that the rules quote the contract's prices per several units (their display scale). */
    public static void showPriceWarning(ContractDetails details, OrderRulesResponse rules, Activity activity) {
        if (activity == null || rules == null || !rules.hasMultiple()) {
            return;
        }
        String name = details != null && StringUtils.isNotEmpty(details.getDescription()) ? details.getDescription() : "";
        Toast.makeText(activity, AndroidResources.format(zenralio.app.R.string.impact_oe_price_multiple_warning,
                name, rules.getDisplayScale()), Toast.LENGTH_LONG).show();
    }
}
