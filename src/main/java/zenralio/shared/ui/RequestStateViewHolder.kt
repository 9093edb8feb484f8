/*
 * Holds the views of a request-state layout, which are a small icon, a large icon, a title, a
 * description and an action button. bind() shows, hides and fills each one from the given
 * parameters.
 */
package zenralio.shared.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import zenralio.shared.util.BaseUIUtil

import app.resources.ids.AttrIds
import app.resources.ids.ViewIds

class RequestStateViewHolder(val root: View) {

    val icon: ImageView = root.findViewById(ViewIds.requestStateIcon)
    val largeIcon: ImageView = root.findViewById(ViewIds.requestStateLargeIcon)
    val title: TextView = root.findViewById(ViewIds.requestStateTitle)
    val subtitle: TextView = root.findViewById(ViewIds.requestStateDescription)
    val actionButton: Button = root.findViewById(ViewIds.requestStateActionButton)

    fun setVisible(visible: Boolean) {
        root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Each call sets every view's visibility, so a holder can be rebound without leftovers
     * showing.
     */
    fun bind(params: RequestStateViewHolderBindParams) {
        // The small icon
        val showIcon = params.imageType == RequestStateViewHolderBindParams.ImageType.NORMAL
        icon.visibility = if (showIcon) View.VISIBLE else View.GONE
        if (showIcon) {
            icon.setImageResource(params.iconResId)
        }

        // The large icon
        val showLargeIcon = params.imageType == RequestStateViewHolderBindParams.ImageType.LARGE
        largeIcon.visibility = if (showLargeIcon) View.VISIBLE else View.GONE
        if (showLargeIcon) {
            largeIcon.setImageResource(params.iconResId)
        }

        title.text = params.title

        // A null description hides the subtitle and also clears its text.
        subtitle.visibility = if (params.description == null) View.GONE else View.VISIBLE
        subtitle.text = params.description

        actionButton.visibility =
                if (params.actionButtonBindParams == null) View.GONE else View.VISIBLE

        // When actionButtonBindParams is null the button is only hidden, and its earlier text,
        // colour and click listener remain set. A null textColor falls back to the cached
        // actionButtonTextColor theme colour.
        params.actionButtonBindParams?.let { actionBind ->
            actionButton.text = actionBind.text
            actionButton.setTextColor(
                actionBind.textColor ?: BaseUIUtil.getCachedColor(
                    actionButton.context,
                    AttrIds.actionButtonTextColor
                )
            )
            actionButton.setOnClickListener { params.actionButtonBindParams.onClick() }
        }
    }
}
