/*
 * Shows a dialog with impact and close buttons, and both of them dismiss it. The impact button
 * then asks the constructing context to show the impact tooltip if that context implements
 * BaseTooltipWindow.ImpactTooltipListener.
 */
package zenralio.shared.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import zenralio.shared.app.ActivityDialog

import app.resources.ids.LayoutIds
import app.resources.ids.ViewIds

class ImpactPromptDialog(context: Context) : ActivityDialog(context) {

    init {
        val v = LayoutInflater.from(context).inflate(LayoutIds.dialogImpactPrompt, null)
        setView(v)
        val impact: View = v.findViewById(ViewIds.impactButton)
        impact.setOnClickListener { onImpactClick(this, context, it) }
        val close: View = v.findViewById(ViewIds.closeButton)
        close.setOnClickListener { onCloseClick(this, it) }
    }

    companion object {
        private fun onImpactClick(
            dialog: ImpactPromptDialog,
            context: Context,
            it: View
        ) {
            dialog.dismiss()
            // For a context that is not such a listener, the impact button only dismisses.
            if (context is BaseTooltipWindow.ImpactTooltipListener) {
                context.showImpactTooltip()
            }
        }

        private fun onCloseClick(dialog: ImpactPromptDialog, it: View?) {
            dialog.dismiss()
        }
    }
}
