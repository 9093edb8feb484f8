/*
 * The sheet reads everything from its arguments bundle, which the newInstance factories fill, so
 * recreation rebuilds the same content. The title view hides when no title is given, and the
 * single button only dismisses the sheet.
 */
package zenralio.shared.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import zenralio.app.R

/**
 * A bottom sheet with an optional title, a message and one button that closes it. The message is
 * given as text or as a string resource id; html marks text to show as HTML.
 */
class AlertBottomSheetDialog : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shell_alert_bottom_sheet, container, false)
        val args = arguments ?: Bundle()
        val messageId = args.getInt(ARG_MESSAGE_ID, 0)
        // A non-zero resource id wins over text. The text factory stores no id, so the default 0
        // selects ARG_MESSAGE, and a missing message leaves the view empty.
        val message: CharSequence? = if (messageId != 0) getString(messageId) else args.getString(ARG_MESSAGE)
        val title = args.getString(ARG_TITLE)
        val html = args.getBoolean(ARG_HTML, false)

        view.findViewById<TextView>(R.id.shell_alert_title).apply {
            text = title
            // A null or "" title hides the view entirely, so it takes no space.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // With html set, the text is parsed in legacy mode, so "<b>Hi</b>" shows a bold Hi.
        // Without html, tags show literally.
        view.findViewById<TextView>(R.id.shell_alert_message).text =
            if (html && message != null) android.text.Html.fromHtml(message.toString(), android.text.Html.FROM_HTML_MODE_LEGACY) else message
        view.findViewById<Button>(R.id.shell_alert_ok).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        private const val ARG_MESSAGE = "zenralio.alert_sheet.message"
        private const val ARG_MESSAGE_ID = "zenralio.alert_sheet.message_id"
        private const val ARG_TITLE = "zenralio.alert_sheet.title"
        private const val ARG_HTML = "zenralio.alert_sheet.html"

        @JvmStatic
        fun newInstance(messageId: Int): AlertBottomSheetDialog =
            AlertBottomSheetDialog().apply { arguments = bundleOf(ARG_MESSAGE_ID to messageId) }

        /**
         * JvmOverloads lets Java callers pass only the message, or the message and title, with
         * html defaulting to false.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(message: String, title: String? = null, html: Boolean = false): AlertBottomSheetDialog =
            AlertBottomSheetDialog().apply {
                arguments = bundleOf(ARG_MESSAGE to message, ARG_TITLE to title, ARG_HTML to html)
            }
    }
}
