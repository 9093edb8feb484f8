/*
 * Shows up to three icons per market data row: an effect icon, a flag icon and an order status
 * indicator. The holder remembers the last record and each icon's last value, and reloads only
 * icons whose value changed. Whenever any icon changed, it invalidates the parent's measure cache,
 * because an icon turning visible or gone can change the cell's size. A different record clears
 * every icon first, so nothing from a recycled row stays visible.
 */
package app.tablecolumns

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources.AndroidResources
import rows.EditableRow
import zenralio.app.R
import zenralio.shared.columnchooser.ColumnIconLoader
import zenralio.shared.ui.component.MeasureCacheAware
import zenralio.shared.ui.table.RecordTableColumn
import zenralio.shared.ui.table.TableColumn
import zenralio.shared.ui.table.TableViewHolder
import zenralio.shared.util.BaseUIUtil
import control.OrderTicketBase
import control.Record
import marketdata.ColumnIds
import model.ContractRow

class MarketDataIconsColumn : RecordTableColumn {

    override fun bindText(textview : TextView?){
        if (textview != null) {
            textview.text = label()
            textview.gravity = gravity()
        }
    }

    /**
     * Two sort fields are used: effect, then flag.
     */
    override fun getSortFields(): Array<Int> { return arrayOf(ColumnIds.EFFECT, ColumnIds.FLAG); }
    override fun getValueText(record : OrderTicketBase):String? { return (record as Record).nextCategoryLabel; }
    fun getFlagCode(record : OrderTicketBase):String? { return (record as Record).nextCategoryCode; }

    override fun createViewHolder(rootView : View?):TableViewHolder { return MarketDataIconsHolder(rootView, this); }

    open class MarketDataIconsHolder : TableViewHolder {

        override fun bindRow(row : EditableRow?) {
            val record: OrderTicketBase? = RecordTableColumn.recordOf(row);
            if (record != null) {
                var needsParentInvalidate:Boolean = false;
                // Records are compared with equals. An equal record bound again keeps its icons,
                // and only changed codes are reloaded.
                if (!record.equals(this.lastRecord)) {
                    this.clearIcons();
                    needsParentInvalidate = true;
                }
                // Each update still runs once the flag is true; the OR only keeps it true. For
                // example, with the same record, an unchanged effect code and a changed flag code,
                // only the flag icon reloads and the parent is invalidated.
                needsParentInvalidate = updateEffectIcon((column as MarketDataIconsColumn).getValueText(record)) || needsParentInvalidate;
                needsParentInvalidate = updateFlagIcon((column as MarketDataIconsColumn).getFlagCode(record)) || needsParentInvalidate;
                // The row must be a ContractRow here. Its record and contract route give the
                // status code for the indicator.
                val statusCode:Int = BaseUIUtil.getRecordStatusCode((row as ContractRow).record(), (row as ContractRow).contract().route, true);
                needsParentInvalidate = updateIndicator(statusCode) || needsParentInvalidate;
                if (needsParentInvalidate) this.parentView?.invalidateMeasureCache();
            } else {
                this.clearIcons();
                this.parentView?.invalidateMeasureCache();
            }
            // lastRecord is stored even when null, so the next non-null record counts as a change.
            this.lastRecord = record;
        }

        private final val flagView: ImageView?;
        private final val indicatorView: ImageView?;
        private final val effectView: ImageView?;

        val column: TableColumn;
        val parentView: MeasureCacheAware?;

        /**
         * These cached values let bindRow skip unchanged icons. indicatorLevel holds the last
         * indicator icon resource id, not the status level.
         */
        internal var lastRecord : OrderTicketBase? = null;
        var effectCode:String? = "";
        var flagCode:String? = "";
        var indicatorLevel:Int= -1;

        private fun clearIcons() {
            this.effectCode = "";
            this.flagCode = "";
            this.indicatorLevel = -1;
            this.effectView?.setImageDrawable(null);
            this.effectView?.setVisibility(View.GONE);
            this.flagView?.setImageDrawable(null);
            this.flagView?.setVisibility(View.GONE);
            this.indicatorView?.setImageDrawable(null);
            this.indicatorView?.setVisibility(View.GONE);
        }

        private fun updateEffectIcon(effectCode:String?):Boolean {
            var invalidation_needed:Boolean = false;
            // With no effect view there is no work and no invalidation. The code "impact_neutral"
            // loads its small variant. A null code or null drawable hides the view.
            if ((effectCode != this.effectCode) && (this.effectView != null)) {
                var d : Drawable? = if (effectCode != null) ColumnIconLoader.loadIcon(this.effectView?.context as Context, (if (effectCode == "impact_neutral") "impact_neutral_small" else effectCode)) else null;
                this.effectView?.setImageDrawable(d);
                this.effectView?.setVisibility((if (d == null) View.GONE else View.VISIBLE));
                this.effectCode = effectCode;
                invalidation_needed = true;
            }
            return invalidation_needed;
        }

        private fun updateFlagIcon(flagCode:String?):Boolean {
            var invalidation_needed:Boolean = false;
            if ((flagCode != this.flagCode) && (this.flagView != null)) {
                // Follows the same rule as the effect icon, without any name mapping.
                var d : Drawable? = if (flagCode != null) ColumnIconLoader.loadIcon(this.flagView?.context as Context, flagCode) else null;
                this.flagView?.setImageDrawable(d);
                this.flagView?.setVisibility((if (d == null) View.GONE else View.VISIBLE));
                this.flagCode = flagCode;
                invalidation_needed = true;
            }
            return invalidation_needed;
        }

        private fun updateIndicator(level:Int) : Boolean {
            // The status level is mapped to an icon resource id. That id, not the level, is what
            // gets cached and compared.
            val iconId:Int = BaseUIUtil.getOrderIconRes(level);
            if (iconId != this.indicatorLevel) {
                this.indicatorLevel = iconId;
                // Ids of zero or below mean no icon, so the view is hidden. Otherwise the drawable
                // and a localized status description are set.
                if (iconId <= 0) {
                    this.indicatorView?.setImageDrawable(null);
                    this.indicatorView?.setVisibility(View.GONE);
                } else {
                    this.indicatorView?.setImageDrawable(AndroidResources.getDrawable(iconId));
                    this.indicatorView?.setContentDescription(AndroidResources.getString(BaseUIUtil.getStatusLabelRes(level)));
                    this.indicatorView?.setVisibility(View.VISIBLE);
                }
                this.indicatorLevel = iconId;
                return true;
            } else return false;
        }

        constructor(rootView:View?, column:TableColumn) : super(rootView) {
            this.flagView    = rootView?.findViewById<ImageView>(R.id.impact_flag);
            this.indicatorView   = rootView?.findViewById<ImageView>(R.id.mkt_data_indicator);
            this.effectView  = rootView?.findViewById<ImageView>(R.id.impact_effect);
            this.column = column;
            // Only an indicator parent implementing MeasureCacheAware is invalidated. Otherwise
            // parentView is null and invalidation is skipped.
            this.parentView = if (indicatorView?.parent is MeasureCacheAware) indicatorView?.parent as MeasureCacheAware? else null;
        }
    }

    internal constructor() : super("no", 95, Gravity.START, R.id.COLUMN_0, arrayOf("")) {
    }
}
