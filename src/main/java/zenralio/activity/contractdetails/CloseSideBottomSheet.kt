package zenralio.activity.contractdetails

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/**
 * Asks which side of a combo position to close: calls or puts. The choice goes to the host as the
 * PLACE_ORDER result (IS_PUTS); closing the sheet sends the DISMISS result.
 */
class CloseSideBottomSheet : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(button(R.id.close_calls, R.string.close_calls, false))
            addView(button(R.id.close_puts, R.string.close_puts, true))
        }
    }

    private fun LinearLayout.button(id: Int, text: Int, puts: Boolean) = Button(context).apply {
        this.id = id
        setText(text)
        setOnClickListener {
            parentFragmentManager.setFragmentResult("CloseSideBottomSheet.PLACE_ORDER_REQUEST_ID", bundleOf("CloseSideBottomSheet.IS_PUTS" to puts))
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        parentFragmentManager.setFragmentResult("CloseSideBottomSheet.DISMISS_REQUEST_ID", Bundle())
    }
}
