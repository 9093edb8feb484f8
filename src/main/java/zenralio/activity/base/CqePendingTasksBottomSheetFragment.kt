/*
 * Builds a bottom sheet from the shared alert layout. It hides the title, renders the message
 * argument as HTML, and turns the OK button into a link. Tapping the link opens the URL argument
 * through the session manager and then closes the sheet.
 */
package zenralio.activity.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.bridge.SessionManager
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.util.BaseUIUtil

/**
 * The user's pending portal tasks: the server's message and a button (arguments cqe.message,
 * cqe.linkcaption) that opens the page where they are done (cqe.url).
 */
class CqePendingTasksBottomSheetFragment : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shell_alert_bottom_sheet, container, false)
        // With no arguments an empty bundle stands in. The message then shows as empty text, and
        // the caption and URL read as null instead of failing.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.shell_alert_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.shell_alert_message).text = BaseUIUtil.htmlToSpanned(args.getString("cqe.message") ?: "")
        view.findViewById<Button>(R.id.shell_alert_ok).apply {
            text = args.getString("cqe.linkcaption")
            setOnClickListener {
                SessionManager.getInstance().openUrl(args.getString("cqe.url"), true)
                dismiss()
            }
        }
        return view
    }
}
