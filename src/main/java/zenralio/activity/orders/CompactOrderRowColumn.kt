package zenralio.activity.orders

import android.view.View
import zenralio.shared.ui.table.TableViewHolder

/** The compact order row of the contract details' orders: one order per row. */
class CompactOrderRowColumn {

    /** The cells of one compact order row. */
    class CompactOrderRowViewHolder(view: View, val params: CompactOrderRowViewHolderParams) : TableViewHolder(view) {

        /** How the row shows its order. */
        class CompactOrderRowViewHolderParams
    }
}
