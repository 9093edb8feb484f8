package zenralio.activity.trades;

import android.os.Bundle;
import android.widget.TextView;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;

/**
 * The details of one trade, as the trades lists open it: the contract (symbol and description,
 * or the bond's identifier), the security type, the trade's time and execution id, and whether it
 * was a liquidation (the extras that BaseTradesFragment.openTradeDetails sets). The enhanced
 * trades list sends the trade as JSON ("unlimited" extras); its code description stands for the
 * contract then.
 */
public class TradeDetailsActivity extends BaseActivity {
    public static final String EXTRA_EXEC_ID = "zenralio.trade.execId";
    public static final String EXTRA_INFO = "zenralio.trade.info";
    public static final String EXTRA_SYMBOL = "zenralio.trade.symbol";
    public static final String EXTRA_TIME = "zenralio.trade.time";
    public static final String EXTRA_SEC_TYPE = "zenralio.activity.secType";
    public static final String EXTRA_LIQUIDATION = "zenralio.trade.liquidation";
    public static final String EXTRA_UNLIMITED_CODE_DESC = "zenralio.trade.unlimited.code_desc";
    public static final String EXTRA_UNLIMITED_JSON = "zenralio.trade.unlimited.json";

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.trade_details_activity);
        final String symbol = getIntent().getStringExtra(EXTRA_SYMBOL);
        final String codeDesc = getIntent().getStringExtra(EXTRA_UNLIMITED_CODE_DESC);
        setText(R.id.trade_details_symbol, symbol != null ? symbol : codeDesc);
        setText(R.id.trade_details_info, getIntent().getStringExtra(EXTRA_INFO));
        setText(R.id.trade_details_sec_type, getIntent().getStringExtra(EXTRA_SEC_TYPE));
        final ws.services.AggTradeDataService.TradeRecord unlimited = unlimitedTrade();
        setText(R.id.trade_details_time, unlimited != null
                ? java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(unlimited.time()))
                : getIntent().getStringExtra(EXTRA_TIME));
        setText(R.id.trade_details_exec_id, unlimited != null ? unlimited.execId() : getIntent().getStringExtra(EXTRA_EXEC_ID));
        if (unlimited != null) {
            setText(R.id.trade_details_sec_type, unlimited.secType());
        }
        final TextView liquidation = findViewById(R.id.trade_details_liquidation);
        liquidation.setVisibility(getIntent().getBooleanExtra(EXTRA_LIQUIDATION, false) ? TextView.VISIBLE : TextView.GONE);
        liquidation.setText(R.string.TRADE_LIQUIDATION_MESSAGE);
    }

    /** The trade the enhanced list sent (as JSON), or null. */
    private ws.services.AggTradeDataService.TradeRecord unlimitedTrade() {
        final String json = getIntent().getStringExtra(EXTRA_UNLIMITED_JSON);
        if (json == null) {
            return null;
        }
        try {
            return new ws.services.AggTradeDataService.TradeRecord(new org.json.JSONObject(json));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text != null ? text : "");
    }
}
