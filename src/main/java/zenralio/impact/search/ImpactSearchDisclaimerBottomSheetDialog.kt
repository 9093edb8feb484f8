package zenralio.impact.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/**
 * The disclaimer of an industry (or "similar to") list of the impact search: its title and text
 * come in the arguments "zenralio.activity.title" and "zenralio.activity.text".
 */
class ImpactSearchDisclaimerBottomSheetDialog : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shell_alert_bottom_sheet, container, false)
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.shell_alert_title).text = args.getString("zenralio.activity.title")
        view.findViewById<TextView>(R.id.shell_alert_message).text = args.getString("zenralio.activity.text")
        view.findViewById<Button>(R.id.shell_alert_ok).setOnClickListener { dismiss() }
        return view
    }
}
