/*
 * Builds, by hand, the views that EventPricePanel finds by id: plain TextViews and an event
 * LinearLayout added to a parent, with no layout inflated. It feeds the panel Records whose
 * security type comes from market data. The first test checks which price-type label carries
 * "Delayed" and that the event view stays hidden for a bond. The second checks that the event view
 * names an event contract. In the first test, one panel is reused across two records, so the
 * second update must undo what the first showed.
 */
package zenralio.activity.orders;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import control.MktDataChangesSet;
import control.Record;
import messages.AnnotationResult;
import zenralio.app.R;

/** The price panel of the order ticket labels delayed data, on the bond's own label for bonds. */
@RunWith(RobolectricTestRunner.class)
public class EventPricePanelTest {

    /**
     * Returns an empty TextView with the given id, added to parent so the panel's findViewById
     * lookups reach it.
     */
    private static TextView text(LinearLayout parent, int id) {
        TextView v = new TextView(parent.getContext());
        v.setId(id);
        parent.addView(v);
        return v;
    }

    /** The panel's event view in parent, with its texts. */
    private static LinearLayout eventView(LinearLayout parent) {
        // The event container with five empty texts: the name plus bid and ask labels and prices.
        LinearLayout event = new LinearLayout(parent.getContext());
        event.setId(R.id.event_data);
        parent.addView(event);
        for (int id : new int[] {R.id.event_name, R.id.event_bid_label, R.id.event_ask_label, R.id.event_bid_price, R.id.event_ask_price}) {
            text(event, id);
        }
        return event;
    }

    /**
     * Market data holding only SEC_TYPE. It is fed either to a Record's dataSource or to
     * applyMarketData.
     */
    private static AnnotationResult secType(String type) {
        AnnotationResult data = new AnnotationResult("i");
        data.add(FieldTags.SEC_TYPE.withValue(type));
        return data;
    }

    @Test
    public void delayedDataIsLabelledOnTheLabelOfItsSecurityType() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LinearLayout parent = new LinearLayout(activity);
        text(parent, R.id.price_panel_last);
        text(parent, R.id.price_panel_place_order);
        text(parent, R.id.price_panel_snapshot);
        TextView priceType = text(parent, R.id.priceTypeS);
        TextView bondPriceType = text(parent, R.id.priceTypeForBondS);
        LinearLayout event = eventView(parent);

        // The bond's type arrives through its dataSource, and its live values mark availability
        // "D" with last 99.5. The panel then shows "Delayed" on the bond label, hides the general
        // label and hides the event view.
        Record bond = new Record(new ConidEx(5001, "SMART"));
        bond.dataSource.onMarketData(secType("BOND"), null);
        bond.liveValues.put(FieldTags.MARKET_DATA_AVAILABILITY, "D").put(FieldTags.LAST, "99.5");
        EventPricePanel panel = new EventPricePanel(activity, parent, null, true, bond, false);
        panel.updateFromRecord(bond);
        assertEquals("Delayed", bondPriceType.getText().toString());
        assertEquals(View.VISIBLE, bondPriceType.getVisibility());
        assertEquals(View.GONE, priceType.getVisibility());
        assertEquals(View.GONE, event.getVisibility());

        // live data of a stock: no label at all
        Record stock = new Record(new ConidEx(5002, "SMART"));
        stock.dataSource.onMarketData(secType("STK"), null);
        stock.liveValues.put(FieldTags.LAST, "10");
        // Same panel, new record: the stock's live values carry only LAST and no availability, so
        // both labels are hidden and priceTypeS has no text.
        panel.updateFromRecord(stock);
        assertEquals(View.GONE, priceType.getVisibility());
        assertEquals(View.GONE, bondPriceType.getVisibility());
        assertEquals("", priceType.getText().toString());
    }

    @Test
    public void theEventViewNamesTheEvent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LinearLayout parent = new LinearLayout(activity);
        // No bond label view is added here; the panel is built without it and only the event name
        // is checked.
        for (int id : new int[] {R.id.price_panel_last, R.id.price_panel_place_order, R.id.price_panel_snapshot, R.id.priceTypeS}) {
            text(parent, id);
        }
        LinearLayout event = eventView(parent);

        // an event contract as the server sends it: its name, and that it may be traded
        Record contract = new Record(new ConidEx(700001, "FORECASTX"));
        // Unlike the bond test, the data goes through applyMarketData with a change set. It
        // carries the EC type, the company name and trade flag "1".
        AnnotationResult data = secType("EC");
        data.add(FieldTags.COMPANY_NAME.withValue("FED FUNDS ABOVE 4.00"));
        data.add(FieldTags.TRADE_FLAG.withValue("1"));
        contract.applyMarketData(data, new MktDataChangesSet());
        EventPricePanel panel = new EventPricePanel(activity, parent, null, true, contract, false);
        // The event name text is filled from the record's COMPANY_NAME field.
        panel.updateEventPrices(contract, null, false);
        assertEquals("FED FUNDS ABOVE 4.00", ((TextView) event.findViewById(R.id.event_name)).getText().toString());
    }
}
