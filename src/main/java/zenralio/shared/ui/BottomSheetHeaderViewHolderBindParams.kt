/*
 * Immutable input for BottomSheetHeaderViewHolder.bind. The end button is required and the start
 * button is optional. titleStartMargin defaults to a dimension read through AndroidResources each
 * time params are built without one.
 */
package zenralio.shared.ui

import app.resources.ids.ColorIds
import app.resources.AndroidResources

data class BottomSheetHeaderViewHolderBindParams(
        val actionButtonStartBindParams: ActionButtonBindParams? = null,
        val actionButtonEndBindParams: ActionButtonBindParams,
        val title: String,
        val titleStartMargin: Int = AndroidResources.getDimensionPixels(ColorIds.bottom_sheet_title_start_margin)
) {
    data class ActionButtonBindParams(
            val actionButtonText: String,
            val actionButtonClickListener: () -> Unit
    )
}
