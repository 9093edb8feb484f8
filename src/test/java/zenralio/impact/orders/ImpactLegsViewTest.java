/*
 * Robolectric test of ImpactLegsView.populateLegs on a combo record. It checks one row per leg and
 * that each row's name starts with the side label followed by the ratio as a positive count. setUp
 * creates the app instance, the platform services if none are set, and the Android resources that
 * AppConfig and the view use. newView builds the view under AppTheme, and name reads a row's
 * legName text.
 */
package zenralio.impact.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.contracts2.ConidEx;

import control.AppConfig;
import control.PositionEventType;
import control.Record;

/** The combo legs list: one row per leg, its side from the order's side and the leg's ratio sign. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImpactLegsViewTest {

    @Before
    public void setUp() {
        zenralio.shared.app.AppInstance.create();
        if (!app.android.ServiceLocator.hasServices()) {
            app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        }
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void legsAreLabelledByTheOrderSideAndTheirRatio() {
        // The record comes from AppConfig for this combo ConidEx. Under a BUY order the assertions
        // expect the first leg as a buy of 1 and the second as a sell of 2.
        Record combo = AppConfig.instance().getRecord(new ConidEx("28812380;;;1001/1,1002/-2@SMART"));
        ImpactLegsView view = newView();
        view.populateLegs(combo, PositionEventType.BUY);
        assertEquals(2, view.getChildCount());
        assertTrue(name(view, 0), name(view, 0).startsWith(PositionEventType.BUY.label + " 1 "));
        assertTrue(name(view, 1), name(view, 1).startsWith(PositionEventType.SELL.label + " 2 "));

        // Selling the combo turns each leg around.
        view = newView();
        view.populateLegs(combo, PositionEventType.SELL);
        assertTrue(name(view, 0), name(view, 0).startsWith(PositionEventType.SELL.label + " 1 "));
        assertTrue(name(view, 1), name(view, 1).startsWith(PositionEventType.BUY.label + " 2 "));
    }

    private static ImpactLegsView newView() {
        // ContextThemeWrapper makes the view inflate under AppTheme rather than under the
        // application context's own theme.
        return new ImpactLegsView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), zenralio.app.R.style.AppTheme), null);
    }

    private static String name(ImpactLegsView view, int row) {
        return ((TextView) view.getChildAt(row).findViewById(zenralio.app.R.id.legName)).getText().toString();
    }
}
