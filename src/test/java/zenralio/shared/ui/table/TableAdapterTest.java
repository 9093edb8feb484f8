/*
 * Builds a TableAdapter over a TableModel of Row objects with two Column definitions: symbol
 * sorted as text and last sorted as a number. Each column reads its value from the row and shows
 * it through a TextCellHolder. The tests bind rows as RecyclerView holders and as ListView views,
 * tap a ListView row, sort with onSort, and inflate a labelled data row layout. Row values are
 * kept as strings, so sorting the numeric column has to read numbers from text.
 */
package zenralio.shared.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.sorting.SortMode;
import rows.EditableRow;

/** A table shows one cell per column for each row, and sorts its rows by a column (text or number). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableAdapterTest {

    /**
     * Both fields hold the raw strings from the test data, so "1,200" and "n/a" reach the columns
     * unchanged.
     */
    private static final class Row extends EditableRow {
        final String symbol;
        final String last;

        Row(String symbol, String last) {
            this.symbol = symbol;
            this.last = last;
        }
    }

    private static final class Column extends TableColumn {
        private final boolean m_last;

        Column(String id, boolean last) {
            // Each column is 60 wide, starts at START, has no view id, and has its id as its only
            // header label.
            super(id, 60, Gravity.START, View.NO_ID, new String[] { id });
            m_last = last;
            // The sort mode follows the column's kind: NUMERIC for last and TEXT for symbol.
            sortMode(last ? SortMode.NUMERIC : SortMode.TEXT);
        }

        @Override
        public Object getValue(EditableRow row) {
            // The same value feeds both the cell text and the sort.
            return m_last ? ((Row) row).last : ((Row) row).symbol;
        }

        @Override
        public TableViewHolder createViewHolder(View cellView) {
            return new TextCellHolder(cellView, View.NO_ID) {
                @Override
                public String cellText(EditableRow row) {
                    return (String) getValue(row);
                }
            };
        }
    }

    private static final class Adapter extends TableAdapter {
        Adapter(TableModel model) {
            // Only the model matters here; the other constructor arguments are null or 0.
            super(null, model, 0, 0, 0, null);
        }
    }

    /**
     * Each pair is symbol then last, added to the model in the given order, and both columns are
     * set on the adapter.
     */
    private static TableAdapter table(String[][] rows) {
        final TableModel model = new TableModel();
        for (String[] r : rows) {
            model.getRows().add(new Row(r[0], r[1]));
        }
        final Adapter adapter = new Adapter(model);
        final List<TableColumn> columns = new ArrayList<>();
        columns.add(new Column("symbol", false));
        columns.add(new Column("last", true));
        adapter.setColumns(columns);
        return adapter;
    }

    /**
     * Creates a holder with a throwaway RecyclerView parent, binds the row at position, and
     * returns one text per cell in column order.
     */
    private static List<String> cellTexts(TableAdapter adapter, int position) {
        final RecyclerView parent = new RecyclerView(ApplicationProvider.getApplicationContext());
        final TableAdapter.RowHolder holder = (TableAdapter.RowHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        final List<String> texts = new ArrayList<>();
        for (TableViewHolder cell : holder.cells()) {
            texts.add(((TextView) cell.cellView()).getText().toString());
        }
        return texts;
    }

    /**
     * Reads the adapter's current row order, which the tests check after each sort.
     */
    private static List<String> symbols(TableAdapter adapter) {
        final List<String> out = new ArrayList<>();
        for (Object row : adapter.getRows()) {
            out.add(((Row) row).symbol);
        }
        return out;
    }

    @Test
    public void rowShowsOneCellPerColumn() {
        final TableAdapter adapter = table(new String[][] { { "IBM", "140.5" }, { "AAPL", "9.75" } });
        assertEquals(2, adapter.getItemCount());
        // Position 1 is the second row given, AAPL, with one cell for each of the two columns.
        assertEquals(List.of("AAPL", "9.75"), cellTexts(adapter, 1));

        // a list view gets the same row, and a recycled row view is bound again
        final android.widget.ListView list = new android.widget.ListView(ApplicationProvider.getApplicationContext());
        final View first = adapter.getView(0, null, list);
        // Passing first as the recycled view returns that same view, bound again to row 1, so its
        // first cell now reads AAPL.
        assertEquals(first, adapter.getView(1, first, list));
        assertEquals("AAPL", ((TextView) ((android.view.ViewGroup) first).getChildAt(0)).getText().toString());
    }

    @Test
    public void tapOnARowOfAListViewReachesTheListsItemClick() {
        final TableAdapter adapter = table(new String[][] { { "IBM", "140.5" }, { "AAPL", "9.75" } });
        final android.widget.ListView list = new android.widget.ListView(ApplicationProvider.getApplicationContext());
        final List<Integer> taps = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> taps.add(position));
        list.setAdapter(adapter);
        // A ListView creates child views only after measure and layout; 1000 by 1000 leaves room
        // for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);

        // A click on the second row's view must reach the ListView's OnItemClickListener with
        // position 1.
        list.getChildAt(1).performClick();
        assertEquals(List.of(1), taps);
    }

    @Test
    public void sortsNumericColumnsByValueAndTextColumnsByName() {
        final TableAdapter adapter = table(new String[][] {
                { "ibm", "140.5" }, { "AAPL", "9.75" }, { "MSFT", "n/a" }, { "F", "1,200" } });
        final TableColumn symbol = adapter.columns().get(0);
        final TableColumn last = adapter.columns().get(1);

        // numbers compare as numbers (9.75 < 140.5 < 1,200); a value that is no number goes last
        adapter.onSort(last, true, false, true);
        // Ascending gives 9.75, 140.5, 1,200, that is AAPL, ibm, F; "n/a" is no number and comes
        // last.
        assertEquals(List.of("AAPL", "ibm", "F", "MSFT"), symbols(adapter));
        adapter.onSort(last, false, false, true);
        // Descending reverses the numbers to F, ibm, AAPL, but MSFT stays last in both directions.
        assertEquals(List.of("F", "ibm", "AAPL", "MSFT"), symbols(adapter));

        // text ignores case; a null direction sorts ascending
        adapter.onSort(symbol, null, false, true);
        // Because case is ignored, ibm falls between F and MSFT; a case-sensitive order would put
        // lowercase ibm after MSFT.
        assertEquals(List.of("AAPL", "F", "ibm", "MSFT"), symbols(adapter));
        // Binding follows the sorted order, so position 0 is now AAPL.
        assertEquals(List.of("AAPL", "9.75"), cellTexts(adapter, 0));

        // onSort returns false for a null column.
        assertFalse(adapter.onSort(null, true, false, true));
    }

    @Test
    public void labelledCellShowsItsLabelAndItsValue() {
        // Inflates a layout from the app and checks that BaseViewHolder finds both its label view
        // and the view with R.id.value in it.
        View cell = android.view.LayoutInflater.from(ApplicationProvider.getApplicationContext())
                .inflate(zenralio.app.R.layout.contract_details_4_asx_data_row, null);
        TableViewHolderBase.BaseViewHolder holder = new TableViewHolderBase.BaseViewHolder(cell);
        holder.getLabelView().setText("Shares");
        holder.setValueText("100");
        assertEquals("Shares", holder.getLabelView().getText().toString());
        assertEquals("100", ((TextView) cell.findViewById(zenralio.app.R.id.value)).getText().toString());
    }
}
