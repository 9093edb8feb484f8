package zenralio.activity.trades;

import android.os.Bundle;
import android.widget.TextView;

import app.orders.rows.TradeExecutionActivity;

import control.PositionEventType;
import control.Record;

import orders.OrderStatusRecord;

import strings.StringUtils;

import trade.TradeInfo;

import ws.services.AggTradeDataService;

import zenralio.app.R;

/**
 * The details of one trade, as the trades lists open it: the contract (symbol and description,
 * or the bond's identifier), the security type, the trade's time and execution id, and whether it
 * was a liquidation (the extras that BaseTradesFragment.openTradeDetails sets). The enhanced
 * trades list sends the trade as JSON ("unlimited" extras); its code description stands for the
 * contract then. The screen's processor (TradeExecutionActivity) asks the server for the trade's
 * details (side, quantity, price; the aggregated trade's details for the enhanced list) and
 * follows the status of the order that made the trade and the record of its contract. A tap on the
 * symbol opens the contract; a tap on the liquidation line explains the liquidation.
 */
public class TradeDetailsActivity extends BaseTradeDetailsActivity<TradeExecutionActivity> {
    public static final String EXTRA_EXEC_ID = "zenralio.trade.execId";
    public static final String EXTRA_INFO = "zenralio.trade.info";
    public static final String EXTRA_SYMBOL = "zenralio.trade.symbol";
    public static final String EXTRA_TIME = "zenralio.trade.time";
    public static final String EXTRA_SEC_TYPE = "zenralio.activity.secType";
    public static final String EXTRA_LIQUIDATION = "zenralio.trade.liquidation";
    public static final String EXTRA_UNLIMITED_CODE_DESC = "zenralio.trade.unlimited.code_desc";
    public static final String EXTRA_UNLIMITED_JSON = "zenralio.trade.unlimited.json";

    @Override
    public TradeExecutionActivity createSubscription(String execId, String tradeTime) {
        return new TradeExecutionActivity(StringUtils.nullToEmpty(execId), StringUtils.nullToEmpty(tradeTime), createSubscriptionKey());
    }

    @Override
    public int contentViewId() {
        return R.layout.trade_details_activity;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final String symbol = getIntent().getStringExtra(EXTRA_SYMBOL);
        final String codeDesc = getIntent().getStringExtra(EXTRA_UNLIMITED_CODE_DESC);
        setText(R.id.trade_details_symbol, symbol != null ? symbol : codeDesc);
        setText(R.id.trade_details_info, getIntent().getStringExtra(EXTRA_INFO));
        setText(R.id.trade_details_sec_type, getIntent().getStringExtra(EXTRA_SEC_TYPE));
        final AggTradeDataService.TradeRecord unlimited = unlimitedTrade();
        setText(R.id.trade_details_time, unlimited != null
                ? java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(unlimited.time()))
                : getIntent().getStringExtra(EXTRA_TIME));
        setText(R.id.trade_details_exec_id, unlimited != null ? unlimited.execId() : getIntent().getStringExtra(EXTRA_EXEC_ID));
        if (unlimited != null) {
            setText(R.id.trade_details_sec_type, unlimited.secType());
            getSubscription().setAggTrade(new AggTradeDataService.AggTrade(unlimited));
        }
        // the instrument opens its contract screen; a liquidation explains itself
        findViewById(R.id.trade_details_symbol).setOnClickListener(v -> getSubscription().openInstrumentDetails());
        final TextView liquidation = findViewById(R.id.trade_details_liquidation);
        liquidation.setOnClickListener(v -> onLqtClicked());
        liquidation.setVisibility(getIntent().getBooleanExtra(EXTRA_LIQUIDATION, false) ? TextView.VISIBLE : TextView.GONE);
        liquidation.setText(R.string.TRADE_LIQUIDATION_MESSAGE);
    }

    @Override
    public void updateFromRecord(Record rec) {
        final String description = rec.getContractDescription();
        if (StringUtils.isNotEmpty(description)) {
            setText(R.id.trade_details_info, description);
        }
    }

    @Override
    public void onTradeDetailsUi(TradeInfo trade, boolean isLiquidationTrade) {
        final Character side = trade instanceof tradedata.OrderMessageDialog ? ((tradedata.OrderMessageDialog) trade).getSide() : null;
        showExecution(side, trade.getSize(), trade.getPrice());
        if (trade instanceof tradedata.OrderMessageDialog) {
            followContract(((tradedata.OrderMessageDialog) trade).getConidEx());
        }
        findViewById(R.id.trade_details_liquidation).setVisibility(isLiquidationTrade ? TextView.VISIBLE : TextView.GONE);
    }

    @Override
    public void onTradeDetailsUi(AggTradeDataService.AggTrade trade, AggTradeDataService.AggTradeDetails extra) {
        followContract(trade.getConidEx());
        if (extra != null) {
            final String side = extra.side();
            showExecution(StringUtils.isNotEmpty(side) ? side.charAt(0) : null, number(extra.quantity()), number(extra.price()));
        }
    }

    @Override
    public void onOrderStatusUpdate(OrderStatusRecord orderStatus, boolean reflectCorp) {
        setText(R.id.trade_details_order_status, orderStatus.getStatus());
    }

    /** The processor follows the record of the trade's contract (its description, and the instrument to open). */
    private void followContract(String conidEx) {
        if (StringUtils.isNotEmpty(conidEx)) {
            getSubscription().setRecord(control.AppConfig.instance().getRecord(conidEx));
        }
    }

    private void showExecution(Character side, String quantity, String price) {
        final PositionEventType eventType = side != null ? PositionEventType.fromCode(side) : null;
        setText(R.id.trade_details_side, eventType != null ? eventType.getLongLabel() : null);
        setText(R.id.trade_details_quantity, quantity);
        setText(R.id.trade_details_price, price);
    }

    private static String number(double value) {
        return Double.isNaN(value) ? null : java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** The trade the enhanced list sent (as JSON), or null. */
    private AggTradeDataService.TradeRecord unlimitedTrade() {
        final String json = getIntent().getStringExtra(EXTRA_UNLIMITED_JSON);
        if (json == null) {
            return null;
        }
        try {
            return new AggTradeDataService.TradeRecord(new org.json.JSONObject(json));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text != null ? text : "");
    }
}
