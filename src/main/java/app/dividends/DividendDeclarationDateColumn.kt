/*
 * Shows each dividend row's declaration date in a table column. The column gives its label and
 * gravity to the header text view, and each cell holder reads the date from a DividendRow. Rows of
 * any other type get a null cell text.
 */
package app.dividends

import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.resources.AndroidResources
import rows.EditableRow
import zenralio.app.R
import zenralio.shared.ui.table.TableColumn
import zenralio.shared.ui.table.TableViewHolder
import zenralio.shared.ui.table.TextCellHolder

class DividendDeclarationDateColumn : TableColumn{

    /**
     * A null text view is skipped. Otherwise it takes the column's label and gravity, a pattern
     * the other columns repeat.
     */
    override fun bindText(textview: TextView?){
        if (textview != null) {
            textview.text = label();
            textview.gravity = gravity();
        }
    }

    override fun createViewHolder(rootView: View) : TableViewHolder {
        return DeclarationDateHolder(rootView);
    }

    internal constructor() : super("idh.dd", 34,
            Gravity.START, R.id.COLUMN_0, arrayOf(AndroidResources.getString(R.string.DECLARATION_DATE)))

    init {
        this.cellLayout(R.layout.impact_dividend_declaration_date_cell);
        this.headerLayout(R.layout.impact_dividend_symbol_header_cell);
    }

    internal class DeclarationDateHolder : TextCellHolder {
        override fun cellText(row : EditableRow?):String? {
            return if (row is DividendRow) row.getDeclarationDate() else null;
        }
        internal constructor(rootView: View) : super(rootView, R.id.TEXT) {
        }
    }
}
