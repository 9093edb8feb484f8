package zenralio.activity.contractdetails;

import android.content.Intent;

import app.contracts.select.ContractSelectedParcelable;

import contract.ContractDetailsBuilder;

import control.Record;

import zenralio.activity.contractdetails4.ContractDetails4BaseFragment;

/**
 * What the screens opened from the contract details screen get with their intent.
 */
public final class CalendarUrlHelper {

    public static final String EXTRA_CONTRACT = "zenralio.contractdetails.data";
    public static final String EXTRA_INDEX = "zenralio.contractdetails.index";

    private CalendarUrlHelper() {
    }

    /**
     * Puts the contract into the intent of a screen opened from a part of the details screen
     * (EXTRA_CONTRACT), and the index of the details screen when a section of it opens the screen
     * (EXTRA_INDEX, see ContractDetailsSubscription2). The parent is told that a child screen opens.
     */
    public static void putExtras(Intent intent, ContractDetailsListener parent, ContractDetailsBuilder contract) {
        if (contract != null) {
            intent.putExtra(EXTRA_CONTRACT, new ContractSelectedParcelable(contract));
        }
        if (parent instanceof ContractDetails4BaseFragment) {
            intent.putExtra(EXTRA_INDEX, ((ContractDetails4BaseFragment<?>) parent).fragmentLogic().instanceId());
        }
        if (parent != null) {
            parent.childNavigation(true);
        }
    }

    /**
     * The maximum height of a contract's calendar page: the section's own limit (null: none). The
     * contract and whether its market data is followed are logged with it.
     */
    public static Integer adjustMaxHeight(logging.Logger logger, Record record, Integer baseMaxHeight, boolean mktDataEnabled) {
        if (logger != null) {
            logger.log(".adjustMaxHeight " + (record != null ? record.getConidExch() : null) + " mktData=" + mktDataEnabled + " maxHeight=" + baseMaxHeight);
        }
        return baseMaxHeight;
    }

    /** The id a contract section's page is logged under: the contract's conid (logged with the record's). */
    public static Integer getUrlId(logging.Logger logger, Record record, Integer conid, boolean mktDataEnabled) {
        if (logger != null) {
            logger.log(".getUrlId " + (record != null ? record.getConidExch() : null) + " mktData=" + mktDataEnabled);
        }
        return conid;
    }

    /** The tag a contract section's page request goes under: the section's own (logged with the contract). */
    public static Integer requestTag(logging.Logger logger, Record record, Integer baseTag, boolean mktDataEnabled) {
        if (logger != null) {
            logger.log(".requestTag " + (record != null ? record.getConidExch() : null) + " mktData=" + mktDataEnabled + " tag=" + baseTag);
        }
        return baseTag;
    }

    /** Opens the calendar screen for the contract (its conid), over the calling screen when transparent. */
    public static void openCalendar(android.app.Activity activity, int conid, boolean transparent) {
        Intent intent = new Intent(activity, app.android.ServiceLocator.getActivityRouter().getCalendarActivity());
        intent.putExtra("zenralio.contractdetails.conid", conid);
        intent.putExtra("zenralio.activity.transparent", transparent);
        activity.startActivity(intent);
    }
    /**
     * Opens the order ticket for the record's contract with the side, from a part of the details
     * screen (see putExtras): the order data of the details (null: none), the price (null: the
     * ticket's own) and, for a closing order, the size of the position the record holds.
     */
    public static void openOrderEntry(androidx.fragment.app.Fragment parent, Record record, Double price,
                                      zenralio.shared.activity.orders.OrderDataParcelable orderData, char side, boolean closePosition) {
        android.app.Activity activity = parent.getActivity();
        Class<?> ticket = app.android.ServiceLocator.getActivityRouter().getOrdersActivity();
        if (activity == null || ticket == null) {
            return;
        }
        Intent intent = new Intent(activity, ticket);
        putExtras(intent, parent instanceof ContractDetailsListener ? (ContractDetailsListener) parent : null,
                ContractSelectedParcelable.fromRecord(record).getQuoteItem());
        intent.putExtra("zenralio.act.contractdetails.orderSide", side);
        if (price != null) {
            intent.putExtra("zenralio.act.contractdetails.orderPrice", price.doubleValue());
        }
        if (orderData != null) {
            intent.putExtra("zenralio.act.order.orderData", orderData);
        }
        if (closePosition) {
            intent.putExtra("zenralio.act.contractdetails.orderSize",
                    zenralio.shared.util.BaseUIUtil.parseDoubleOrZero(record.getPortfolioHolder().getPartitionTotals().position()));
            intent.putExtra("zenralio.act.contractdetails.orderClose", true);
        }
        intent.putExtra("zenralio.activity.orders.sameRecord", true);
        activity.startActivity(intent);
    }

    /**
     * Rolls the position of the details' contract over (the options combo of the position, see
     * OrderActionsHelper.createOrder); the parent is told of the child screen when asked to. Without
     * a position in the portfolio nothing opens and the logger says so.
     */
    public static void openRollOver(androidx.fragment.app.Fragment parent, ContractDetailsData cdData, boolean notifyParent, logging.Logger logger) {
        android.app.Activity activity = parent.getActivity();
        ContractSelectedParcelable contract = ContractSelectedParcelable.fromRecord(cdData.record());
        portfolio.PortfolioPosition position = portfolio.PortfolioUtil.findPosition(contract, zalbevio.ZalbeVioType.PORTFOLIO);
        if (!(activity instanceof zenralio.activity.base.BaseActivity) || position == null) {
            logger.err(".openRollOver no position to roll for " + cdData);
            return;
        }
        if (notifyParent && parent instanceof ContractDetailsListener) {
            ((ContractDetailsListener) parent).childNavigation(true);
        }
        new zenralio.activity.contractdetails2.OrderActionsHelper((zenralio.activity.base.BaseActivity) activity, contract,
                position, zalbevio.ZalbeVioType.PORTFOLIO).createOrder();
    }
}
