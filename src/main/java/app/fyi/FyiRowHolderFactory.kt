/*
 * Creates the row holders for the FYI list. Each holder fills in a row's title, description and
 * link text, and toggles the disclaimer's visibility whenever a row is bound.
 */
package app.fyi

import android.view.View
import zenralio.shared.fyi.BaseFyiListLogic
import zenralio.shared.fyi.BaseFyiRowLogic
import zenralio.shared.fyi.FyiSubscriptionActivityBase
import zenralio.shared.fyi.FyiTableRow

class FyiRowHolderFactory(logic: BaseFyiListLogic) : BaseFyiRowLogic(logic) {
    override fun createRowHolder(view: View, subscription: FyiSubscriptionActivityBase): BaseFyiRowHolder {
        return FyiRowHolder(view, subscription)
    }

    class FyiRowHolder(view: View, subscription: FyiSubscriptionActivityBase) : BaseFyiRowHolder(view, subscription) {
        init {
            // Binding null at construction hides the disclaimer until a real row is bound.
            bind(null)
        }

        override fun bind(row: FyiTableRow?) {
            super.bind(row)
            // The disclaimer is shown only for opened rows whose item does not hide it
            val isVisibleLink = row != null && (row.openState().isOpened() && !row.item().hidesDisclaimer())
            m_disclaimerText.visibility = if (isVisibleLink) View.VISIBLE else View.GONE
        }

        override fun populate(row: FyiTableRow) {
            super.populate(row)
            titleText.setText(row.title())
            descriptionText.text = row.description()
            // The link text is drawn without underlines.
            linkText.stripUnderLines()
        }
    }
}
