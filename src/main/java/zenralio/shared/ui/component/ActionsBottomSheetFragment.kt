/*
 * Shows a server message with several actions in a bottom sheet. show() packs the message and the
 * items' captions and urls into the arguments as two parallel lists, and onCreateViewGuarded reads
 * them back. It hides the title, removes the layout's single OK button and appends one button per
 * caption to that button's parent. A tap opens the url at the same index and closes the sheet.
 */
package zenralio.shared.ui.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.bridge.SessionManager
import ui.BottomSheetContent
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.util.BaseUIUtil

/**
 * A server message with several actions: the message, then one button per item that opens the
 * item's link and closes the sheet.
 */
class ActionsBottomSheetFragment : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shell_alert_bottom_sheet, container, false)
        // Missing arguments give an empty bundle, so the sheet shows an empty message and no
        // buttons.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.shell_alert_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.shell_alert_message).text = BaseUIUtil.htmlToSpanned(args.getString(ARG_MESSAGE) ?: "")
        val first = view.findViewById<Button>(R.id.shell_alert_ok)
        // The parent is read before the button is removed, since a removed view no longer has one.
        val parent = first.parent as LinearLayout
        val captions = args.getStringArrayList(ARG_CAPTIONS) ?: arrayListOf()
        val urls = args.getStringArrayList(ARG_URLS) ?: arrayListOf()
        parent.removeView(first)
        captions.forEachIndexed { i, caption ->
            parent.addView(Button(requireContext()).apply {
                text = caption
                setOnClickListener {
                    // A caption with no url at its index passes null to openUrl.
                    SessionManager.getInstance().openUrl(urls.getOrNull(i), true)
                    dismiss()
                }
            })
        }
        return view
    }

    companion object {
        const val TAG = "ActionsBottomSheetFragment"
        private const val ARG_MESSAGE = "zenralio.actions.message"
        private const val ARG_CAPTIONS = "zenralio.actions.captions"
        private const val ARG_URLS = "zenralio.actions.urls"

        fun show(activity: FragmentActivity, message: BottomSheetContent) {
            val fm = activity.supportFragmentManager
            // Once the state is saved, show() would throw IllegalStateException, so the message is
            // dropped instead.
            if (fm.isStateSaved) return
            ActionsBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MESSAGE, message.message)
                    // Captions and urls are stored in item order, so the same index in both lists
                    // belongs to one action.
                    putStringArrayList(ARG_CAPTIONS, ArrayList(message.items.map { it.caption }))
                    putStringArrayList(ARG_URLS, ArrayList(message.items.map { it.url }))
                }
            }.show(fm, TAG)
        }
    }
}
