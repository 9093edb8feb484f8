package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;

import contract.ContractDetailsBuilder;

import control.AppConfig;
import control.MktDataAvailability;
import control.Record;
import control.RecordListener;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.contractdetails2.OrderActionsHelper;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.util.ResultCodes;

/**
 * J54 exit strategy: opened for a held position (no order), the screen asks the stand-in server for
 * the contract's order rules and then for the bracket rules of the position, prices the profit
 * taker and the stop loss one price increment beyond the position's mark price, and OK returns the
 * prices to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitStrategyActivityTest {
    private ActivityController<ExitStrategyActivity> screen;
    private ActivityController<? extends Activity> opener;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (opener != null) {
            opener.pause().stop().destroy();
        }
        // the screen's subscription registers itself with the manager (which would resubscribe it on a reconnect)
        app.bridge.SubscriptionManager.subscriptions.remove(app.bridge.SubscriptionManager.exitStrategyKey);
        SessionManager.instance().logout();
    }

    @Test
    public void aPositionsBracketsArePricedFromTheServersRulesAndOkReturnsThem() throws Exception {
        LoginTestSupport.startServer();
        Intent main = LoginTestSupport.logInAsDemo();
        opener = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
        // the position's contract streams its prices (the screen is opened from the position)
        Record record = AppConfig.instance().subscribeRecord("265598@SMART", new RecordListener() { }, MktDataAvailability.REALTIME);
        assertTrue(LoginTestSupport.waitFor(() -> record.getMarkPrice() != null));

        ContractSelectedParcelable contract = new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(
                new ConidEx("265598", "SMART")).symbol("AAPL").secType("STK").build());
        OrderActionsHelper.showExitStrategyForSide((BaseActivity) opener.get(), contract, 'B', null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(opener.get()).getNextStartedActivityForResult();
        assertEquals(ResultCodes.EXIT_STRATEGY, started.requestCode);
        Intent intent = started.intent;
        assertEquals(ExitStrategyActivity.class.getName(), intent.getComponent().getClassName());

        screen = Robolectric.buildActivity(ExitStrategyActivity.class, intent).setup();
        EditText profitTaker = screen.get().findViewById(R.id.exit_strategy_profit_taker);
        EditText stopLoss = screen.get().findViewById(R.id.exit_strategy_stop_loss);
        // a long position (last 192.35, the stand-in's mark): the profit taker above it, the stop loss below
        assertTrue(LoginTestSupport.waitFor(() -> stopLoss.getText().length() > 0));
        assertEquals("192.36", profitTaker.getText().toString());
        assertEquals("192.34", stopLoss.getText().toString());

        stopLoss.setText("190");
        screen.get().findViewById(R.id.exit_strategy_ok).performClick();
        assertTrue(screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertNotNull(result);
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(192.36, result.getDoubleExtra(ExitStrategyActivity.EXTRA_PROFIT_TAKER_PRICE, 0), 1e-9);
        assertEquals(190.0, result.getDoubleExtra(ExitStrategyActivity.EXTRA_STOP_LOSS_PRICE, 0), 1e-9);
    }
}
