/*
 * Shows the symbol column for position tables. The column sorts by symbol then exchange and gives
 * plain symbol text for position lookup. Its holder renders the symbol, with exchange styling when
 * it applies, plus a tag label and a position label. Header rows and rows that are not a
 * PositionTableRow get an empty symbol.
 */
package app.tablecolumns

import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.sorting.SortMode
import app.strings.LocalizedText
import strings.StringUtils
import rows.EditableRow
import zenralio.app.R
import zenralio.shared.ui.table.ExtendedCellHolder
import zenralio.shared.ui.table.PositionTableRow
import zenralio.shared.ui.table.RecordTableColumn
import zenralio.shared.ui.table.TableColumn
import zenralio.shared.ui.table.TableRenderer
import zenralio.shared.ui.table.TableViewHolder
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.DeviceInfo
import control.FeatureFlags
import control.OrderTicketBase
import control.Record
import marketdata.ColumnIds

class SymbolColumn : TableColumn, TableRenderer {

    override fun bindText(textview: TextView?){
        if (textview != null) {
            textview.text = label();
            textview.gravity = gravity();
        }
    }

    override fun getColumnName(): String { return LocalizedText.getText(); }
    override fun getSortFields(): Array<Int> { return arrayOf(ColumnIds.SYMBOL, ColumnIds.EXCHANGE); }
    override fun createViewHolder(rootView : View?): TableViewHolder { return SymbolCellHolder(rootView); }
    /**
     * Returns the symbol as a String for non-header position rows and null for anything else.
     */
    override fun getPositionText(row: EditableRow): Any? { return if (row is PositionTableRow && !row.isHeader()) StringBuilder(StringUtils.safe((row as PositionTableRow).getSymbol())).toString() else null; }
    internal constructor(s: String, i: Int) : super(s, i, Gravity.START, R.id.COLUMN_0, arrayOf(LocalizedText.getText())) {
    // The cell layout depends on the global layout feature flag, read once when the column is
    // built.
    this.cellLayout(if (FeatureFlags.isGlobalLayout()) R.layout.global_market_data_contract_and_addinfo else R.layout.impact_market_data_contract_and_addinfo);
    this.headerLayout(R.layout.impact_symbol_header_cell);
    sortMode(SortMode.TEXT);
    }

    private class SymbolCellHolder : ExtendedCellHolder {

        override fun bindRow(row : EditableRow) {
            if ((row is PositionTableRow) && !row.isHeader()) {
                val symbolText:String? = (row as PositionTableRow).getSymbol();
                val record: OrderTicketBase? = RecordTableColumn.recordOf(row);
                // Exchange styling needs a Record, and DeviceInfo.isSymbolExchange must accept the
                // record's margin flag, crypto base, data source and route plus the row's
                // exchange, security type and tag. Otherwise the plain symbol is shown.
                if ((record is Record) && DeviceInfo.isSymbolExchange((record as Record).marginFlag, row.getExchange(), (row as PositionTableRow).getSecType(), (record as Record).cryptoBase, (record as Record).marketDataSource, (record as Record).routeInfo, (row as PositionTableRow).getTag())) {
                    val symbolTextSpan:CharSequence = DeviceInfo.symbolExchangeSpannableForImpact(this.view?.context, symbolText, row.getPositionFor(this.tableContext()));
                    this.setSymbolText(symbolTextSpan);
                } else this.setSymbolText(StringUtils.safe(symbolText));

                val extPosHolderText = row.getLabel();
                // The tag label view may be absent from the layout, so each optional view is
                // null-checked before binding.
                if (this.extPosHolder != null) { BaseUIUtil.bindTagLabel(this.extPosHolder, extPosHolderText); }
                if (this.posText != null) {
                    if (record is Record) {
                        // The position label shows only when the record has portfolio context.
                        // Without a Record it is hidden outright.
                        BaseUIUtil.setVisibleOrGone(this.posText, (record as Record).hasPortfolioContext());
                        this.posText?.setText((record as Record).positionLabel);
                    } else this.posText?.setVisibility(View.GONE);
                }
                // The symbol cell takes full width when there is no tag view or the tag label is
                // empty, so no space is reserved for an absent label.
                BaseUIUtil.setFullWidth(this.cellView(), (this.extPosHolder == null) || StringUtils.isEmpty(extPosHolderText));
            }
            else this.setSymbolText("");
        }

        private val extPosHolder: TextView?;
        private val posText: TextView?;
        val view : View?;
        constructor( n: View?) : super(n) { // view with symbol + addinfo
            this.view = n
            this.extPosHolder = n?.findViewById<TextView>(R.id.ext_pos_holder);
            this.posText = n?.findViewById<TextView>(R.id.pos_text);
        }
    }
}
