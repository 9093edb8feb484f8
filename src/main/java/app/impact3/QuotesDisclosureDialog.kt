/*
 * Shows a dialog whose content is the impact list quotes disclosure layout, inflated without a
 * parent and set as its view.
 */
package app.impact3

import android.content.Context
import android.view.LayoutInflater
import zenralio.app.R
import zenralio.shared.app.ActivityDialog

class QuotesDisclosureDialog(context: Context): ActivityDialog(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.impact_list_quotes_disclosure_dialog, null).also {
            setView(it)
        }
    }

}
