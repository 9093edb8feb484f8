package viewholder

import android.view.View

/**
 * Binds one row of a list to the row's view (containerView).
 */
interface ItemViewHolder {
    val containerView: View
}
