package zenralio.activity.openaccount

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import app.bridge.SessionManager
import zenralio.shared.ui.AlertDialogFragment

/**
 * The server's message that the user's account is approved: its text, a button that opens the
 * message's link (argument urlKey) and one that closes it.
 */
class AccountApprovedDialog : AlertDialogFragment(), AlertDialogFragment.OnAlertDialogFragmentListener {

    companion object {
        /** The argument holding the link the first button opens. */
        val urlKey = "zenralio.account_approved.url"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setOnAlertDialogFragmentListener(this)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDialogClick(dialogId: Int, dialog: DialogInterface, which: Int) {
        val url = arguments?.getString(urlKey)
        if (which == DialogInterface.BUTTON_POSITIVE && !url.isNullOrEmpty()) {
            SessionManager.getInstance().openUrl(url, true)
        }
    }
}
