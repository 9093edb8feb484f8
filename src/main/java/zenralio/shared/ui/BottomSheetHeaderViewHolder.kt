/*
 * Binds a bottom sheet header made of two optional action buttons, a title and a guideline that
 * sets where the title starts. All four views are fetched with requireViewById at construction,
 * which throws if the layout lacks any of the ids. Each bind call overwrites both buttons, the
 * title text, its gravity and the guideline offset from the params, so the holder can be rebound
 * many times.
 */
package zenralio.shared.ui

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import app.resources.ids.ViewIds

class BottomSheetHeaderViewHolder(view: View) {
    //1<< external fields
    private val startActionButton: Button = view.requireViewById(ViewIds.bottom_sheet_action_button_start)
    private val endActionButton: Button = view.requireViewById(ViewIds.bottom_sheet_action_button_end)
    private val titleView: TextView = view.requireViewById(ViewIds.bottom_sheet_title)
    private val guideline: Guideline = view.requireViewById(ViewIds.bottom_sheet_title_guideline)
    //>>1 external fields

    //1<< external methods
    fun bind(params: BottomSheetHeaderViewHolderBindParams) {
        // actions
        bindActionButton(startActionButton, params.actionButtonStartBindParams)
        bindActionButton(endActionButton, params.actionButtonEndBindParams)

        // title
        titleView.text = params.title
        // The title is centred only when a start button exists; with no start button it aligns to
        // the start edge.
        titleView.gravity = if (params.actionButtonStartBindParams != null) Gravity.CENTER_HORIZONTAL else Gravity.START
        guideline.setGuidelineBegin(params.titleStartMargin)
    }
    //>>1 external methods

    //1<< internal methods
    private fun bindActionButton(
        button: Button,
        params: BottomSheetHeaderViewHolderBindParams.ActionButtonBindParams?
    ) {
        // A null params hides the button with GONE so it takes no space, but its earlier text and
        // click listener are left on it.
        button.visibility = if (params != null) View.VISIBLE else View.GONE

        if (params != null) {
            button.text = params.actionButtonText
            // The lambda captures this params instance, so each rebind replaces the callback that
            // a later click will run.
            button.setOnClickListener { onActionButtonClick(params, it) }
        }
    }

    private fun onActionButtonClick(params: BottomSheetHeaderViewHolderBindParams.ActionButtonBindParams, view: View) {
        params.actionButtonClickListener.invoke()
    }
    //>>1 internal methods
}
