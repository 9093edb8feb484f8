package zenralio.activity.orders;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import strings.StringUtils;

/**
 * The exit strategy of an order (its side in "zenralio.act.contractdetails.orderSide"): the user
 * enters a profit-taker and a stop-loss price; OK returns those entered (RESULT_OK) to the order
 * screen, which reopens order entry with them.
 */
public class ExitStrategyActivity extends BaseActivity {
    public static final String EXTRA_PROFIT_TAKER_PRICE = "zenralio.activity.exit.strategy.profit.taker.price";
    public static final String EXTRA_STOP_LOSS_PRICE = "zenralio.activity.exit.strategy.stop.loss.price";

    /** The screen's intent for the order side; throws when the app does not declare the screen. */
    public static Intent createIntent(Activity activity, char side) throws PackageManager.NameNotFoundException {
        ComponentName component = new ComponentName(activity, ExitStrategyActivity.class);
        activity.getPackageManager().getActivityInfo(component, 0);
        Intent intent = new Intent().setComponent(component);
        intent.putExtra("zenralio.act.contractdetails.orderSide", side);
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.exit_strategy_activity);
        findViewById(R.id.exit_strategy_ok).setOnClickListener(v -> {
            Intent result = new Intent();
            putPrice(result, EXTRA_PROFIT_TAKER_PRICE, R.id.exit_strategy_profit_taker);
            putPrice(result, EXTRA_STOP_LOSS_PRICE, R.id.exit_strategy_stop_loss);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    private void putPrice(Intent result, String extra, int fieldId) {
        String text = ((EditText) findViewById(fieldId)).getText().toString().trim();
        if (StringUtils.isNotEmpty(text)) {
            result.putExtra(extra, BaseUIUtil.parseDoubleOrZero(text));
        }
    }
}
