package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.chart.ChartView;
import zenralio.shared.persistent.PersistentFlags;

/**
 * On the classic ticket from the drawer's Buy order, the page menu's Price chart switch puts the chart pane at
 * the ticket's edge; a tap on the limit price field (the keyboard comes up) shows the chart icon, whose tap opens the
 * pane with the typed price as a line; the line dragged up and let go puts its price (on the rules' 0.01 increment)
 * into the field.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartPriceSelectFragmentTest {
    private ActivityController<OrderEditActivity> ticket;

    @After
    public void tearDown() {
        if (ticket != null) {
            ticket.pause().stop().destroy();
        }
        PersistentFlags.INSTANCE.setShowPriceChart(false);
        SessionManager.instance().logout();
    }

    @Test
    public void theChartIconOfThePriceFieldOpensThePaneWhoseLinePicksThePrice() throws Exception {
        LoginTestSupport.startServer();
        ticket = Robolectric.buildActivity(OrderEditActivity.class,
                OrderTaps.pick(OrderTaps.openMenuItem(OrderTaps.mainScreen("demo"), "BUY_ORDER_EXPANDABLE"), "AAPL")).setup();
        OrderEditActivity activity = ticket.get();
        assertTrue(LoginTestSupport.waitFor(activity.fragment().dataHolder()::hasOrderRules));
        for (PageConfigContext item : activity.fragment().configItemsList()) {
            if ("ShowPriceChart".equals(item.getEventTrackingId())) {
                item.run();
            }
        }
        EditText price = activity.findViewById(R.id.LmtPriceEditor);
        price.setText("190.5");
        ChartPriceSelectFragment pane = (ChartPriceSelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chart_price_select_fragment);
        ChartView chart = (ChartView) ((ViewGroup) ((ViewGroup) pane.getView()).getChildAt(0)).getChildAt(0);
        assertTrue("no price history or limit line on the chart", LoginTestSupport.waitFor(() ->
                activity.findViewById(R.id.sliding_right).getVisibility() == View.VISIBLE && chart.getHeight() > 0
                        && !chart.model().bars().isEmpty() && chart.model().traderLines().size() == 1));

        // the tap on the field brings the keyboard up: the screen's content shrinks by a third
        View icon = activity.findViewById(R.id.chart_trader_btn);
        assertEquals(View.GONE, icon.getVisibility());
        price.requestFocus();
        shadowOf(activity).setCurrentFocus(price);
        View content = activity.findViewById(android.R.id.content);
        content.setPadding(0, 0, 0, content.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // the pane slides open frame by frame (each frame's drawing moves it on)
        Canvas frame = new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !activity.fragment().slidingPanel().isOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(frame);
        }
        assertTrue(activity.fragment().slidingPanel().isOpen());
        int dim = ((android.graphics.drawable.ColorDrawable) activity.fragment().slidingPanel().getBackground()).getAlpha();
        assertTrue("the open pane dims the ticket, it does not hide it: alpha " + dim, dim > 0 && dim < 255);

        float x = chart.getWidth() / 2f;
        float from = chart.priceToY(190.5);
        float to = from - chart.getHeight() / 10f;
        double min = chart.model().minPrice();
        double max = chart.model().maxPrice();
        double picked = min + (chart.priceToY(min) - to) / (chart.priceToY(min) - chart.priceToY(max)) * (max - min);
        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, to, 0));
        assertEquals(BigDecimal.valueOf(picked).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(), price.getText().toString());
    }
}
