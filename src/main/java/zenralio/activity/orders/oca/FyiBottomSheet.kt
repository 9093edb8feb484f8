package zenralio.activity.orders.oca

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.app.R

/** A sheet that explains a point of the one-cancels-another screen: a title and a text. */
class FyiBottomSheet : TwsBottomSheetDialogFragment() {

    companion object {
        private const val TAG = "FyiBottomSheet"
        private const val TITLE = "TITLE"
        private const val BODY = "BODY"

        /** Shows the sheet with the title and body string resources (once: a shown sheet stays). */
        fun show(fm: FragmentManager, title: Int, body: Int) {
            if (fm.findFragmentByTag(TAG) != null) {
                return
            }
            FyiBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt(TITLE, title)
                    putInt(BODY, body)
                }
            }.show(fm, TAG)
        }
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.screener_learn_more_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            view.findViewById<TextView>(R.id.tvTitle).setText(args.getInt(TITLE))
            view.findViewById<TextView>(R.id.tvContent).setText(args.getInt(BODY))
        }
    }
}
