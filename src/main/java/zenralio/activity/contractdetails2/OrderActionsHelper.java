/*
 * Builds and launches intents for contract actions: price alerts, duplicate or opposite copies of
 * an order, the exit-strategy tool and its result, closing a position and option combos. Static
 * helpers work only from their arguments. Instance methods use the activity, contract, position
 * and portfolio type fixed at construction. duplicateOrder packs a record and order into a bundle
 * for placeOrderCopy, which sets the side and origin and then starts the orders activity.
 * showExitStrategy starts the tool for a result, and handleExitStrategyResult turns that result
 * into an orders intent that carries the chosen prices.
 */
package zenralio.activity.contractdetails2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import account.Account;

import alertdata.AlertData;
import alertdata.AlertItem;

import alerts.AlertTemplate;
import alerts.AlertTypes;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.combo.webapp.WebAppComboActivity;
import zenralio.activity.contractdetails.CalendarUrlHelper;
import zenralio.activity.orders.ExitStrategyActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityStates;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;

import app.contracts2.ConidEx;
import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.ExchangeUtils;
import control.PositionEventType;
import control.Record;

import app.android.ServiceLocator;

import portfolio.PortfolioPosition;

import app.contracts.select.ContractSelectedParcelable;

import strings.StringUtils;

import zalbevio.ZalbeVioType;

import utils.FeaturesHelper;
import utils.Logger;
import utils.PrefixedLogger;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Helper methods needed by the actions menu and order related actions.
 */
public class OrderActionsHelper {

    public static final PrefixedLogger log = new PrefixedLogger("OrderActionsHelper");

    public final BaseActivity activity;
    public final ContractSelectedParcelable contract;
    public final PortfolioPosition portfolio;
    public final ZalbeVioType portfolioType;

    /**
     * Leaves portfolio and portfolioType null, so closePosition, createOrder, getDisplayName and
     * resolveDisplayName's secondary lookup need the four-argument constructor.
     */
    public OrderActionsHelper(BaseActivity activity, ContractSelectedParcelable contractSelectedParcelable) {
        this(activity, contractSelectedParcelable, null, null);
    }

    public OrderActionsHelper(BaseActivity activity, ContractSelectedParcelable contractSelectedParcelable, PortfolioPosition portfolioPosition, ZalbeVioType portfolioType) {
        this.activity = activity;
        this.contract = contractSelectedParcelable;
        this.portfolio = portfolioPosition;
        this.portfolioType = portfolioType;
    }

    public static Intent createAlertIntent(Activity activity,
                                           ContractSelectedParcelable contract,
                                           String origin,
                                           Account account) {
        // Each lookup tolerates a missing piece. A null contract, info or conid leaves the
        // exchange to ExchangeUtils.orDefault with a null value.
        ContractInfo info = contract != null ? contract.getContractInfo() : null;
        ConidEx conex = info != null ? info.getConidEx() : null;
        String exchange = ExchangeUtils.orDefault(conex != null ? conex.getExchange() : null, null);

        AlertTemplate.Builder template = new AlertTemplate.Builder();
        template.setType(AlertTypes.DEFAULT.create());
        // The condition is symbol@exchange, with "*" standing in for a missing part. Symbol "ABC"
        // with no exchange gives "ABC@*", and a null contract gives "*@*".
        template.setCondition((info != null ? info.getSymbol() : "*") + "@" + (StringUtils.isNotEmpty(exchange) ? exchange : "*"));
        template.setSource(origin);
        template.setOrigin("o");

        ArrayList<AlertItem> items = new ArrayList<>();
        items.add(new AlertItem(template));
        AlertData data = new AlertData("", "", items, false, null, false);

        Intent intent = new Intent(activity, ServiceLocator.getActivityRouter().getAlertsActivity());
        intent.putExtra("zenralio.activity.alerts.AlertData", data);
        intent.putExtra("zenralio.activity.transparent", true);
        // The account name is added only when an account is given; otherwise the alerts screen
        // receives no account extra.
        if (account != null) {
            intent.putExtra("zenralio.act.order.account", account.getName());
        }
        return intent;
    }

    public static void placeOrderCopy(Activity activity, Bundle bundle, OrderDataParcelable orderData, boolean createOpposite, boolean setFinish) {
        // Bad order data returns before anything else, so the caller is not finished in that case.
        if (orderData == null || !orderData.isValid()) {
            OrderActionsHelper.log.err("OrderActionsHelper.placeOrderCopy failed: no activity or order data is missing");
            return;
        }
        if (setFinish) {
            activity.finish();
        }
        // Works on a copy, so the removals and puts below leave the caller's bundle as it was.
        Bundle extras = new Bundle(bundle);
        PositionEventType side = PositionEventType.fromLabel(StringUtils.normalize(orderData.getSide()));
        // An unknown side stops the copy with a toast, whose message depends on whether an
        // opposite or a duplicate was requested.
        if (!PositionEventType.isKnown(side)) {
            OrderActionsHelper.log.err("Invalid side=" + side + ", cannot place order copy. Order=" + orderData);
            Toast.makeText(activity, createOpposite ? R.string.INVALID_SIDE_CANNOT_CREATE_OPPOSITE_ORDER : R.string.INVALID_SIDE_CANNOT_CREATE_DUPLICATE_ORDER, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (createOpposite) {
            PositionEventType oppositeSide = side.getOppositeSide();
            if (!PositionEventType.isKnown(oppositeSide)) {
                OrderActionsHelper.log.err("Cannot get opposite side from side=" + side + ", Order=" + orderData);
                Toast.makeText(activity, R.string.INVALID_SIDE_CANNOT_CREATE_OPPOSITE_ORDER, Toast.LENGTH_LONG).show();
                return;
            }
            // Flips the side both on the order data itself and in the extras, so both show the
            // opposite side.
            char oppositeSide2 = oppositeSide.getCode();
            orderData.setSide(String.valueOf(oppositeSide2));
            extras.putChar("zenralio.act.contractdetails.orderSide", oppositeSide2);
        } else {
            extras.putChar("zenralio.act.contractdetails.orderSide", side.getCode());
        }
        // Strips the source order's id and OCA group from the copy, so the orders screen receives
        // only the duplicated order data.
        extras.remove("zenralio.act.order.orderId");
        extras.remove("zenralio.act.order.oca_group_id");
        extras.putParcelable("zenralio.activity.order.data.duplicate", orderData);
        extras.putString("zenralio.act.contractdetails.orderOrigin", createOpposite ? "moppside" : "mduplicate");
        Intent intent = new Intent(activity, ServiceLocator.getActivityRouter().getOrdersActivity());
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static void duplicateOrder(Activity activity, Record record, OrderDataParcelable orderData, String primaryExchange, boolean createOpposite) {
        if (record == null || orderData == null)
            return;
        ConidEx primary = null;
        // A primary exchange is attached only when a non-empty one is given; otherwise the
        // contract is built with a null primary.
        if (StringUtils.isNotEmpty(primaryExchange))
            primary = new ConidEx(primaryExchange);
        ContractSelectedParcelable contract = ContractSelectedParcelable.fromRecordWithQuote(record, primary);
        Bundle bundle = new Bundle();
        bundle.putParcelable("zenralio.contractdetails.data", contract);
        double seed = 0;
        // When the order carries no size, 0 is passed as the default.
        bundle.putDouble("zenralio.act.contractdetails.orderSize", orderData.getSizeOrDefault(seed));
        bundle.putBoolean("zenralio.activity.orders.sameRecord", true);
        // Passes setFinish as false, so the calling activity stays open beneath the orders screen.
        placeOrderCopy(activity, bundle, orderData, createOpposite, false);
    }

    public static void handleExitStrategyResult(Activity activity, int requestId, int resultId, Intent data) {
        // Acts only on a successful exit-strategy result; any other request or result code is
        // ignored.
        if (requestId == ResultCodes.EXIT_STRATEGY && resultId == Activity.RESULT_OK) {
            // Finishes the current screen and reopens the orders activity with a copy of the
            // current intent's extras, plus the prices from the result.
            activity.finish();
            Bundle extras = activity.getIntent().getExtras();
            Bundle bundleExtras = new Bundle(extras);
            Intent intent = new Intent(activity, ServiceLocator.getActivityRouter().getOrdersActivity());
            intent.putExtras(bundleExtras);

            if (data.hasExtra("zenralio.activity.exit.strategy.profit.taker.price")) {
                // Each price is forwarded only when the result carries it, so the MAX_VALUE
                // default is never the value copied.
                double profitPricePoints = data.getDoubleExtra("zenralio.activity.exit.strategy.profit.taker.price", Double.MAX_VALUE);
                intent.putExtra("zenralio.activity.exit.strategy.profit.taker.price", profitPricePoints);
            }
            if (data.hasExtra("zenralio.activity.exit.strategy.stop.loss.price")) {
                double stopPricePoints = data.getDoubleExtra("zenralio.activity.exit.strategy.stop.loss.price", Double.MAX_VALUE);
                intent.putExtra("zenralio.activity.exit.strategy.stop.loss.price", stopPricePoints);
            }
            activity.startActivity(intent);
        }
    }

    public static void showExitStrategy(Activity activity, BaseSubscription.SubscriptionKey subKey,
                                        ContractSelectedParcelable contractData,
                                        Long linkedOrderId,
                                        PositionEventType side) {

        // The activity must be a BaseActivity, or the cast fails. A paused activity skips
        // launching the tool.
        ActivityStates states = ((BaseActivity) activity).states();
        log.log("PTE.showExitStrategy(orderId=" + linkedOrderId + ") states: " + states, true);
        if (states.isPaused()) {
            Logger.warn("ignored showExitStrategyTool: OrderEditActivity is paused");
            return;
        }
        try {
            Intent intent = ExitStrategyActivity.createIntent(activity, side.getCode());
            intent.putExtra("zenralio.act.order.orderId", linkedOrderId);
            putContractExtras(contractData, intent, subKey);
            // Started for result with EXIT_STRATEGY, the request code that
            // handleExitStrategyResult accepts.
            activity.startActivityForResult(intent, ResultCodes.EXIT_STRATEGY);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException from building the intent is logged, and no activity is
            // started.
            Logger.error("showExitStrategyTool error: " + e, e);
        }
    }

    /**
     * Show exit strategy for a specific side
     *
     * @param activity the calling activity
     * @param linkedOrderId order id
     */
    public static void showExitStrategyForSide(BaseActivity activity, ContractSelectedParcelable contractData, Character side, Long linkedOrderId) {
        // Uses a fresh subscription key from the activity; putContractExtras sends only its level.
        BaseSubscription.SubscriptionKey key = activity.createSubscriptionKey();
        showExitStrategy(activity, key, contractData, linkedOrderId, PositionEventType.fromCode(side));
    }

    public static void putContractExtras(ContractSelectedParcelable contractData, Intent intent, BaseSubscription.SubscriptionKey subKey) {
        intent.putExtra("zenralio.contractdetails.data", contractData);
        intent.putExtra("zenralio.contractdetails.index", subKey.getLevel());
    }

    public void closePosition() {
        // Closes the full position size held by the portfolio position given at construction.
        createClosePositionOrder(portfolio.getPosition());
    }

    public void createClosePositionOrder(String position) {
        ContractInfo info = contract.getContractInfo();
        boolean event = info.isEventTrader();
        boolean forecast = FeaturesHelper.getInstance().isForecastEnabled();
        // Event-trader contracts open the calendar for the conid instead when forecasting is
        // disabled, and no order is created.
        if (event && !forecast) {
            CalendarUrlHelper.openCalendar(activity, contract.getQuote().getConid(), true);
            return;
        }

        log.debug("createClosePositionOrder()");
        // The side opposes the sign of the position. "-5" gives size -5 and 'B', while "10" gives
        // 'S'. An unparsable value parses to 0 and so also gives 'S'. The signed size is what goes
        // into the intent.
        double positionSize = BaseUIUtil.parseDoubleOrZero(position);
        char side = positionSize < 0 ? 'B' : 'S';

        Record record = AppConfig.getInstance().getRecordFor(contract);
        ContractSelectedParcelable orderContract = contract;
        /* for forecast contract, we need the opposite contract in the close-position
         * order*/
        Pair pair = OrderUtils.resolveClosePositionPair(record, orderContract, side);
        // When the resolved pair names a different contract, both the contract and the side are
        // replaced by the pair's values before the intent is built.
        if (!StringUtils.areEqual(pair.first, orderContract)) {
            orderContract = (ContractSelectedParcelable) pair.first;
            side = (Character) pair.second;
            log.log(String.format("createOrder::Forecast contract Close Position, switching %s to opposite %s (%s)",
                    contract.getQuoteId(), orderContract.getQuoteId(), side), true);
        }

        Intent intent = new Intent(activity, ServiceLocator.getActivityRouter().getOrdersActivity());
        intent.putExtra("zenralio.contractdetails.data", orderContract);
        intent.putExtra("zenralio.act.contractdetails.orderSize", positionSize);
        intent.putExtra("zenralio.act.contractdetails.orderSide", side);
        intent.putExtra("zenralio.act.contractdetails.orderClose", true);
        intent.putExtra("zenralio.activity.orders.sameRecord", true);

        // With the RoRw switch enabled, the launch goes through the activity's switch logic rather
        // than starting the activity directly.
        if (AppConfig.getInstance().isRoRwSwitchEnabled())
            activity.roRwSwitchLogic().launch(intent);
        else
            activity.startActivity(intent);
    }

    public ContractSelectedParcelable getContract() {
        return contract;
    }

    public void openPositionInfo() {
        ServiceLocator.getActivityNavigator().openPositionInfo(activity, contract.getQuoteId());
    }

    public String getDisplayName() {
        return resolveDisplayName(portfolio);
    }

    public String resolveDisplayName(PortfolioPosition position) {
        // For options and futures options, the display name is the primary description, or the
        // fallback when that is empty. Every other type uses the quote's string form.
        SecurityType type = SecurityType.fromCode(contract.secType());
        if (SecurityType.isOptionsOrFop(type)) {
            if (position.hasSecondary()) {
                // A position with a secondary takes its description from the position found under
                // its portfolio ref in the portfolio of portfolioType.
                PortfolioPosition secondaryPosition = AppConfig.getInstance().portfolio(portfolioType)
                        .getPosition(position.getPortfolioRef());
                return !StringUtils.isEmpty(secondaryPosition.getPrimaryDescription()) ? secondaryPosition.getPrimaryDescription() : secondaryPosition.getFallbackDescription();
            }
            return !StringUtils.isEmpty(position.getPrimaryDescription()) ? position.getPrimaryDescription() : position.getFallbackDescription();
        } else {
            return contract.getQuote().toString();
        }
    }

    public void createOrder() {
        createOrderWithOptions(portfolio.getPosition());
    }

    public void createOrderWithOptions(String position) {
        String tradingClass = contract.getQuoteItem().getTradingClass();
        ConidEx conidEx = contract.getQuote();
        String secType = contract.secType();
        // The underlying conid is built from the display name string. The position is parsed to a
        // double, 0 when unparsable, and paired with the contract's quote.
        ConidEx underlyingConidEx = new ConidEx(getDisplayName());
        double underlyingValue = BaseUIUtil.parseDoubleOrZero(position);

        OptionsUtils.ComboParams comboParams = OptionsUtils.ComboParams.of(
                underlyingConidEx,
                Objects.requireNonNull(tradingClass),
                SecurityType.fromCode(secType),
                Pair.create(conidEx, underlyingValue),
                true);
        Intent intent = WebAppComboActivity.getStartActivityIntent(activity, comboParams, false);
        // Started for result with the COMBO request code.
        activity.startActivityForResult(intent, ResultCodes.COMBO);
    }
}
