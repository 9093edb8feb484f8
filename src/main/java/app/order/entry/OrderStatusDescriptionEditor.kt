/*
 * Binds an order-status details row by finding the status description text and the info icon in
 * the container view. Unless the feature flag turns status info off, tapping the icon opens a
 * status description screen, and the icon's tap area is widened. The widening runs on every layout
 * change of the icon, because the hit rect it depends on is only known once the icon is laid out.
 * Both helpers sit in the companion object, so they need nothing from the editor instance.
 */
package app.order.entry

import android.content.Intent
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import zenralio.app.R
import zenralio.impact.orders.orderstatus.ImpactOrderStatusDescriptionActivity
import zenralio.shared.activity.orders.EditorRow as OrderEditorParams
import zenralio.shared.activity.orders.oe2.Oe2EditorType
import control.FeatureFlags

class OrderStatusDescriptionEditor(
    orderParamItem: OrderEntryEditor,
    params: OrderEditorParams
) : OrderEditorBase(Oe2EditorType.ORDER_STATUS_DETAILS, orderParamItem, params) {
    /**
     * Both views are nullable; when the layout lacks them, the init block's safe calls skip all
     * wiring and the getters return null.
     */
    private val statusDescriptionView: TextView? = getContainerView().findViewById(R.id.order_status_description)
    private val statusInfoIcon: ImageView? = getContainerView().findViewById(R.id.order_status_info_icon)

    init {
        if (!FeatureFlags.isOrderStatusInfoDisabled()) {
            statusInfoIcon?.setOnClickListener { view -> openStatusDescription(view) }
            statusInfoIcon?.addOnLayoutChangeListener(
                View.OnLayoutChangeListener { view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                    extendTouchTarget(
                        view,
                        left,
                        top,
                        right,
                        bottom,
                        oldLeft,
                        oldTop,
                        oldRight,
                        oldBottom
                    )
                }
            )
        }
    }

    fun getStatusDescriptionView(): TextView? {
        return statusDescriptionView
    }

    fun getStatusInfoIcon(): ImageView? {
        return statusInfoIcon
    }

    companion object {
        /**
         * Starts the activity from the tapped view's own context, and the intent has no extras.
         */
        fun openStatusDescription(view: View) {
            val intent =
                Intent(view.getContext(), ImpactOrderStatusDescriptionActivity::class.java)
            view.getContext().startActivity(intent)
        }

        // Enlarges the view's touch area through a TouchDelegate on its parent
        fun extendTouchTarget(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            val bounds = Rect()
            v.getHitRect(bounds)
            // The parent must be a View or this cast throws; a parent holds one touch delegate, so
            // each layout change replaces the previous one.
            val parent: View = v.parent as View
            val btn: View = v
            // The dimension is negated because Rect.inset grows the rect for negative values: with
            // 12px, a hit rect of (100,40,140,80) becomes (88,28,152,92).
            val extendDp: Int = -v.resources.getDimensionPixelSize(R.dimen.impact_logo_touch_extension)
            bounds.inset(extendDp, extendDp)
            parent.setTouchDelegate(TouchDelegate(bounds, btn))
        }
    }
}
