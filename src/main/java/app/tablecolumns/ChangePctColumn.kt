/*
 * Shows each record's change percent in a centered column sorted numerically, and colours the cell
 * background by sign. The holder fetches the value through its column, then on every bind picks a
 * background and an accessibility description from that same text.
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
import zenralio.shared.ui.table.LabelCellHolder
import zenralio.shared.ui.table.RecordTableColumn
import zenralio.shared.ui.table.TableViewHolder
import zenralio.shared.util.BaseUIUtil
import control.OrderTicketBase
import control.Record
import marketdata.ColumnIds

class ChangePctColumn : RecordTableColumn {

    override fun bindText(textview: TextView?){
        if (textview != null) {
            textview.text = label();
            textview.gravity = gravity();
        }
    }

    /**
     * Sorting uses the CHANGE_PCT field id, not the displayed text.
     */
    override fun getSortFields():Array<Int> { return arrayOf(ColumnIds.CHANGE_PCT); }
    override fun getValueText(record:OrderTicketBase):String?  { return (record as Record).changePercent(); }
    override fun createViewHolder(rootView: View?) : TableViewHolder {
        return ChangePctCellHolder(rootView, this, contentWidth());
    }

    internal class ChangePctCellHolder : LabelCellHolder {
        internal final val column: ChangePctColumn

        /**
         * A null record yields an empty string rather than null.
         */
        override fun getDisplayText(record: Record?): String? { return if (record != null) column.getValueText(record) else  ""; }

        internal constructor(rootView: View?, column: ChangePctColumn, contentWidth:Int) : super(rootView, R.id.TEXT, contentWidth) { this.column = column; }

        override fun bindRow(id: Int, row: EditableRow) {
            super.bindRow(id, row);
            val value:String? = this.cellText(row);
            val bgRes:Int = getBackgroundResource(value);
            // A zero resource means no colouring, so the old background is removed. Without this,
            // a recycled view would keep the previous row's colour.
            if (bgRes != 0) { textView().setBackgroundResource(bgRes); }
            else { textView().setBackgroundDrawable(null); }
            // With value "+2.10%", the description is the localized change-percent label, a space,
            // then "+2.10%". An empty value sets no description.
            this.textView().setContentDescription((if (StringUtils.isNotEmpty(value)) AndroidResources.getString(R.string.CHANGE_PERCENT).plus(" ").plus(value) else null));
        }
        internal fun getBackgroundResource(value:String?):Int {
            // Null or non-numeric text gives 0. Numeric text gets the negative drawable when
            // BaseUIUtil reads it as negative, and the positive drawable otherwise.
            val bgRes:Int = if ((value == null) || BaseUIUtil.isNotNumeric(value)) 0 else if (BaseUIUtil.isNegativeValue(value)) R.drawable.impact_quotes_negative else R.drawable.impact_quotes_positive;
            return bgRes;
        }
        override fun isClickable():Boolean { return false; }
    }

    internal constructor(name:String, width:Int) : super(name, width, Gravity.CENTER, R.id.COLUMN_1, arrayOf(AndroidResources.getString(R.string.GLOBAL_CHANGE_PCT)
    )) {
        this.cellLayout(R.layout.impact_change_column_cell);
        this.headerLayout(R.layout.impact_table_header_cell);
        this.sortMode(SortMode.NUMERIC);
    }
}
