/*
 * Adds a quantity-mode toggle to an enter-key editor. On each updateViews pass it shows or hides
 * the toggle icon, and it either wires or clears the click handler on the quantity label. The
 * toggle is offered only when the owner is editable, the editor is enabled, no submit is pending
 * and the quantity owner allows switching modes.
 */
package app.order.entry

import android.view.View
import zenralio.app.R
import zenralio.shared.activity.orders.EditorRow as OrderEditorParams
import zenralio.shared.activity.orders.oe2.Oe2EditorType
import zenralio.shared.util.BaseUIUtil
import orderentry.QuantityEditor as ImpactOrderParamQty

class QtyModeEditor(
    editorType: Oe2EditorType,
    orderParamItem: OrderEntryEditor,
    params: OrderEditorParams?
) : EnterKeyEditor(editorType, orderParamItem, params) {
    private val qtyModeChangeIcon: View = getEditorView().findViewById(R.id.qty_mode_change_icon)

    private val qtyLabelHolder: View = getEditorView().findViewById<View>(R.id.qtyLabelHolder)

    fun shouldShowQtyModeToggle(): Boolean {
        if (!getOwner().isReadOnly() && !isDisabled() && !getSubmitState().isPending()) {
            // The cast runs only after the editability checks pass, and it throws if the owner is
            // not an ImpactOrderParamQty.
            val qtyParam = getOwner() as ImpactOrderParamQty
            if (qtyParam.isQtyModeSwitchable()) {
                return true
            }
        }
        return false
    }

    override fun updateViews(enabled: Boolean, visible: Boolean) {
        super.updateViews(enabled, visible)
        val showToggle = shouldShowQtyModeToggle()
        BaseUIUtil.setVisibleOrGone(qtyModeChangeIcon, showToggle)
        if (showToggle) {
            getKeyboardController()?.setListener(null)
            qtyLabelHolder.setOnClickListener { view ->
                val qtyModeValue = !getSubmitState().isSubmitting()
                getSubmitState().setSubmitting(qtyModeValue)
            }
        } else {
            qtyLabelHolder.setOnClickListener(null)
            qtyLabelHolder.setClickable(false)
        }
    }
}
