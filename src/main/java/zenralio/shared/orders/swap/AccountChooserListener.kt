package zenralio.shared.orders.swap

import account.Account
import account.AccountSelectionListener

/** Gets the swap sheet's account pick (or the chooser's close without one) and names the accounts it may list. */
interface AccountChooserListener : AccountSelectionListener {
    fun onCancel()

    override fun onAccountSelected(account: Account?)

    fun allowedAccounts(): List<*>?

    override fun accountSelected(account: Account?) = onAccountSelected(account)

    override fun onDismiss() = onCancel()
}
