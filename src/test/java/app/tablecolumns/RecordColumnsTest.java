/*
 * Each test binds one table column's view holder to a row whose Record is filled in directly or
 * through applyMarketData. It then reads the cell's text, content description, visibility and
 * drawable resource. The last-price, change-percent and symbol cells are inflated from each
 * column's own cellLayout. The market-data icons cell is built by hand around an ImageView with
 * the mkt_data_indicator id. Rebinding the same holder after the record changes checks that a cell
 * drops what it showed for the previous binding.
 */
package app.tablecolumns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import control.MktDataChangesSet;
import control.Record;
import messages.AnnotationResult;
import quotemodel.QuoteRow;
import zenralio.app.R;
import zenralio.shared.ui.table.PositionTableRow;
import zenralio.shared.ui.table.TableContext;
import zenralio.shared.ui.table.TableViewHolder;

/**
 * Market-data table cells: the last-price cell shows the row's record and says what it is; the
 * icons cell shows the state of the record's market data (delayed, frozen) and nothing for live data.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordColumnsTest {

    @Test
    public void cellsShowTheRowsRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Record record = new Record(new ConidEx(265598, "SMART"));
        record.setLastPrice("187.25");
        record.setMktDataAvailability("D");
        QuoteRow row = new QuoteRow(new ContractDetailsBuilder(265598));
        row.setRecord(record);

        LastPriceColumn last = new LastPriceColumn("last", 80);
        View cell = LayoutInflater.from(activity).inflate(last.cellLayout(), null);
        // This holder is bound with the row before the index; the other holders here use
        // bindRow(0, row) or bindRow(row).
        last.createViewHolder(cell).bindRow(row, 0);
        TextView text = cell.findViewById(R.id.TEXT);
        assertEquals("187.25", text.getText().toString());
        // The content description puts the column's label in front of the shown value.
        assertEquals("Last price 187.25", text.getContentDescription());

        LinearLayout icons = new LinearLayout(activity);
        ImageView indicator = new ImageView(activity);
        indicator.setId(R.id.mkt_data_indicator);
        icons.addView(indicator);
        // The icons row needs only the indicator id.
        TableViewHolder holder = new MarketDataIconsColumn().createViewHolder(icons);
        holder.bindRow(row);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Availability D selects the delayed drawable and its matching description.
        assertEquals(R.drawable.ic_ticker_delayed, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        assertEquals("Delayed market data", indicator.getContentDescription());

        // Switching to R hides the indicator and removes its drawable, so a reused cell shows no
        // leftover icon.
        record.setMktDataAvailability("R");
        holder.bindRow(row);
        assertEquals(View.GONE, indicator.getVisibility());
        assertNull(indicator.getDrawable());
    }

    /** The change-percent cell shows the market data's value on a background tinted by its sign; no value, no tint. */
    @Test
    public void changeCellIsTintedByTheSignOfTheChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Record record = new Record(new ConidEx(265598, "SMART"));
        QuoteRow row = new QuoteRow(new ContractDetailsBuilder(265598));
        row.setRecord(record);
        ChangePctColumn column = new ChangePctColumn("chg", 80);
        View cell = LayoutInflater.from(activity).inflate(column.cellLayout(), null);
        TableViewHolder holder = column.createViewHolder(cell);
        TextView text = cell.findViewById(R.id.TEXT);

        // A fresh MktDataChangesSet goes with each update; the cast narrows put's declared return
        // type back to AnnotationResult.
        record.applyMarketData((AnnotationResult) new AnnotationResult().put(FieldTags.CHANGE_PERCENT, "-1.25%"), new MktDataChangesSet());
        holder.bindRow(0, row);
        assertEquals("-1.25%", text.getText().toString());
        assertEquals("Change percent -1.25%", text.getContentDescription());
        // The sign picks the background: -1.25% gives impact_quotes_negative, and 0.40% below
        // gives impact_quotes_positive.
        assertEquals(R.drawable.impact_quotes_negative, shadowOf(text.getBackground()).getCreatedFromResId());

        record.applyMarketData((AnnotationResult) new AnnotationResult().put(FieldTags.CHANGE_PERCENT, "0.40%"), new MktDataChangesSet());
        holder.bindRow(0, row);
        assertEquals(R.drawable.impact_quotes_positive, shadowOf(text.getBackground()).getCreatedFromResId());

        record.applyMarketData((AnnotationResult) new AnnotationResult().put(FieldTags.CHANGE_PERCENT, "N/A"), new MktDataChangesSet());
        holder.bindRow(0, row);
        // N/A carries no sign, so the background is removed, while the description still shows the
        // value.
        assertNull(text.getBackground());
        assertEquals("Change percent N/A", text.getContentDescription());
    }

    /**
     * The symbol cell: the symbol with the row's exchange text as a superscript where an exchange is shown (not for
     * SMART routing), the position only once the record has portfolio data.
     */
    @Test
    public void symbolCellShowsTheExchangeAndThePosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Record record = new Record(new ConidEx(265598, "NASDAQ"));
        // A one-element array lets the anonymous row read an exchange that the test changes later.
        String[] exchange = {"NASDAQ"};
        PositionTableRow row = new PositionTableRow(new ContractDetailsBuilder(265598)) {
            @Override public boolean isHeader() { return false; }
            @Override public String getSymbol() { return "AAPL"; }
            @Override public String getSecType() { return "STK"; }
            @Override public String getExchange() { return exchange[0]; }
            @Override public String getTag() { return null; }
            @Override public String getLabel() { return null; }
            // At the end this returns SMART, yet getPositionText gives AAPL, so that call does not
            // take its text from here.
            @Override public String getPositionFor(TableContext context) { return exchange[0]; }
            @Override public Record record() { return record; }
        };
        SymbolColumn column = new SymbolColumn("symbol", 120);
        View cell = LayoutInflater.from(activity).inflate(column.cellLayout(), null);
        TableViewHolder holder = column.createViewHolder(cell);
        TextView symbol = cell.findViewById(R.id.symbol);
        TextView position = cell.findViewById(R.id.pos_text);

        holder.bindRow(row);
        assertEquals("AAPL NASDAQ", symbol.getText().toString());
        Spanned styled = (Spanned) symbol.getText();
        // The exchange superscript starts at index 5: four letters of AAPL plus the separating
        // space.
        assertEquals(5, styled.getSpanStart(styled.getSpans(0, styled.length(), SuperscriptSpan.class)[0]));
        assertEquals(View.GONE, position.getVisibility());

        // The portfolio data carries a quantity of 100, which becomes the position text asserted
        // below.
        record.applyMarketData((AnnotationResult) new AnnotationResult().put(FieldTags.PORTFOLIO_DATA,
                FieldTags.QUANTITY.getKey() + "=100"), new MktDataChangesSet());
        // With SMART routing no exchange is shown, so the symbol becomes plain text with no spans.
        exchange[0] = "SMART";
        holder.bindRow(row);
        assertEquals("AAPL", symbol.getText().toString());
        assertFalse(symbol.getText() instanceof Spanned);
        assertEquals(View.VISIBLE, position.getVisibility());
        assertEquals("100", position.getText().toString());
        assertEquals("AAPL", column.getPositionText(row));
    }
}
