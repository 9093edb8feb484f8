/*
 * Shows each record's last price in an end-aligned column sorted numerically. The holder asks its
 * column for the text and formats the text view through CellValueFormatter, using the row as value
 * source. It then runs the base binding and sets an accessibility description from the cell text.
 */
package app.tablecolumns

import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.resources.AndroidResources
import app.sorting.SortMode
import strings.StringUtils
import rows.EditableRow
import zenralio.app.R
import zenralio.shared.ui.table.CellValueFormatter
import zenralio.shared.ui.table.RecordTableColumn
import zenralio.shared.ui.table.RowValueSource
import zenralio.shared.ui.table.TableViewHolder
import zenralio.shared.ui.table.ValueCellHolder
import control.OrderTicketBase
import control.Record
import marketdata.ColumnIds

public class LastPriceColumn : RecordTableColumn {

    override fun bindText(textview: TextView?){
        if (textview != null) {
            textview.text = label();
            textview.gravity = gravity();
        }
    }

    override fun getSortFields():Array<Int> { return arrayOf(ColumnIds.LAST_PRICE); }
    /**
     * The record must be a Record, and the value is its raw lastPrice string.
     */
    override fun getValueText(record:OrderTicketBase):String?  { return (record as Record).lastPrice; }
    override fun createViewHolder(rootView: View?) : TableViewHolder {
        return LastPriceCellHolder(rootView, this, contentWidth());
    }

    internal class LastPriceCellHolder : ValueCellHolder {
        internal final val column: LastPriceColumn
        /**
         * A null record yields an empty string.
         */
        override fun getFormattedValue(record: OrderTicketBase?):String? { return if (record != null) column.getValueText(record) else ""; }
        internal constructor(rootView: View?, column: LastPriceColumn, contentWidth:Int) : super(rootView, R.id.TEXT, contentWidth) { this.column = column; }

        override fun bindRow(row: EditableRow?, id: Int) {
            // Formatting is applied before the base class binds the row. The cell text is read
            // again afterwards for the description.
            CellValueFormatter.format(RowValueSource.from(row), this.textView(), this.cellText(row));
            super.bindRow(row, id);
            val evaluatedCell = this.cellText(row);
            // An empty cell text clears the description instead of announcing the label alone.
            this.textView().setContentDescription((if (StringUtils.isNotEmpty(evaluatedCell)) AndroidResources.getString(R.string.LAST_PRICE).plus(" ").plus(evaluatedCell) else null));
        }
        override fun isClickable():Boolean { return false; }
        /**
         * Reports that this holder uses a custom sort. The column itself sorts numerically on
         * LAST_PRICE.
         */
        override fun hasCustomSort():Boolean { return true; }
        }

    internal constructor(s: String, i: Int) : super(s, i, Gravity.END, R.id.COLUMN_1, arrayOf(AndroidResources.getString(R.string.LAST_PRICE))) {
    this.cellLayout(R.layout.impact_column_cell);
    this.headerLayout(R.layout.impact_table_header_cell);
    this.sortMode(SortMode.NUMERIC);
    }
}
