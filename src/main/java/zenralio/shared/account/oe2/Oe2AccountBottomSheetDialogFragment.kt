package zenralio.shared.account.oe2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import account.Account
import account.AccountSelectionListener
import control.AppConfig
import utils.OptionalValue
import zenralio.shared.account.ExpandableAllocationDisplayMode
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/**
 * The order tickets' account sheet: one row per account, the selected one marked; a tap picks the
 * account for the listener. One sheet at a time, under its tag in the activity's fragment manager.
 */
class Oe2AccountBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    /** What the sheet lists and how it behaves once a row is tapped. */
    class Builder {
        var selected: Account? = null
        var defaultAccount: Account? = null
        var accounts: List<*>? = null
        var showAll = false
        var showSearch = false
        var showAllocations = false
        var defaultSelected = false
        var dismissOnSelect = true
        var expanded = false
        var forOrderPlacement = false
        var displayMode: ExpandableAllocationDisplayMode? = null

        fun selectedAccount(account: OptionalValue<Account?>) = apply { selected = account.orElse(null) }
        fun defaultAccount(account: OptionalValue<Account?>) = apply { defaultAccount = account.orElse(null) }
        fun accounts(list: List<*>?) = apply { accounts = list }
        fun showAll(show: Boolean) = apply { showAll = show }
        fun showSearch(show: Boolean) = apply { showSearch = show }
        fun showAllocations(show: Boolean) = apply { showAllocations = show }
        fun defaultAccountSelected(selected: Boolean) = apply { defaultSelected = selected }
        fun dismissOnSelect(dismiss: Boolean) = apply { dismissOnSelect = dismiss }
        fun expanded(expand: Boolean) = apply { expanded = expand }
        fun forOrderPlacement(placement: Boolean) = apply { forOrderPlacement = placement }
        fun displayMode(mode: ExpandableAllocationDisplayMode) = apply { displayMode = mode }

        /** The accounts to list: the ones given, else (showing all) the user's accounts. */
        fun listed(): List<Account> {
            val given = accounts?.filterIsInstance<Account>()
            return if (!given.isNullOrEmpty()) given else if (showAll || given == null) AppConfig.instance().getAccounts().orEmpty() else emptyList()
        }
    }

    private var builder = Builder()
    private var listener: AccountSelectionListener? = null
    private var picked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The builder's accounts fit no bundle: the sheet itself is kept over a re-creation of the screen.
        retainInstance = true
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        for (account in builder.listed()) {
            val row = TextView(context)
            row.setPadding(padding, padding, padding, padding)
            row.text = label(account)
            row.isSelected = account.accountId == builder.selected?.accountId
            row.setOnClickListener { select(account) }
            list.addView(row)
        }
        return list
    }

    private fun label(account: Account): String {
        val name = if (account.name.isNullOrEmpty()) account.accountId else account.name
        // The default account is named as such where the user made it the default.
        return if (builder.defaultSelected && account.accountId == builder.defaultAccount?.accountId) "$name *" else name
    }

    private fun select(account: Account) {
        picked = true
        listener?.accountSelected(account)
        if (builder.dismissOnSelect) {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        if (builder.expanded) {
            (dialog as? com.google.android.material.bottomsheet.BottomSheetDialog)?.behavior?.state =
                com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        if (!picked) {
            listener?.onDismiss()
        }
    }

    companion object {
        const val TAG = "Oe2AccountBottomSheetDialogFragment"

        private fun shown(fragmentManager: FragmentManager): Oe2AccountBottomSheetDialogFragment? =
            fragmentManager.findFragmentByTag(TAG) as? Oe2AccountBottomSheetDialogFragment

        /** Shows the sheet for the builder's accounts (replacing one already shown). */
        @JvmStatic
        fun showChooser(fragmentManager: FragmentManager, builder: Builder, listener: AccountSelectionListener) {
            shown(fragmentManager)?.dismissAllowingStateLoss()
            val sheet = Oe2AccountBottomSheetDialogFragment()
            sheet.builder = builder
            sheet.listener = listener
            sheet.show(fragmentManager, TAG)
        }

        /** Shows the sheet where there is a choice; a single account is picked without it. */
        @JvmStatic
        fun showIfNeeded(fragmentManager: FragmentManager, builder: Builder, listener: AccountSelectionListener) {
            val accounts = builder.listed()
            if (accounts.size == 1) {
                listener.accountSelected(accounts[0])
            } else if (accounts.size > 1) {
                showChooser(fragmentManager, builder, listener)
            }
        }

        /** Points a sheet shown before (kept over a re-creation of the screen) at a new listener. */
        @JvmStatic
        fun attachListener(fragmentManager: FragmentManager, listener: AccountSelectionListener) {
            shown(fragmentManager)?.listener = listener
        }

        fun reattachListener(fragmentManager: FragmentManager, listener: AccountSelectionListener) {
            attachListener(fragmentManager, listener)
        }
    }
}
