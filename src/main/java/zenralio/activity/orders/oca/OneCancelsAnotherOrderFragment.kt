/*
 * Shows the child orders of the current OCA group in a list and lets the user add, edit or discard
 * them, or leave with a result. An OcaAdapter draws the rows and calls back through
 * OcaAdapter.Host. View states from OcaOrderSubscription are collected while the view is started
 * and feed the adapter and the Done button. Discard requests and leaving with unsaved changes both
 * pass through confirmation dialogs, whose answers come back through child fragment result
 * listeners keyed by the companion tags. Record updates refresh the adapter's exchange data and
 * start one logo prefetch per conidExch, and each finished logo load rebinds the whole list while
 * the fragment is resumed.
 */
package zenralio.activity.orders.oca

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.RoRwSwitchLogic2
import zenralio.shared.activity.orders.OrderAccountData
import zenralio.shared.logos.CompanyLogoLoader
import zenralio.shared.options.OptionsUtils
import zenralio.shared.util.ResultCodes
import zenralio.shared.util.SelectContractIntents
import control.AppConfig
import control.Record
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import oca.OcaChildOrder
import oca.OcaManager
import ocadata.OcaOrderSubscription
import ocadata.OcaViewState
import org.json.JSONException
import control.RecordListener
import remotefileloader.RemoteFileLoader
import utils.dialog.TwsDialogFragment
import app.resources.AndroidResources
import app.android.ServiceLocator
import strings.StringUtils
import utils.NumberUtils
import utils.dialog.TwsDialogFragmentParams

/**
 * Shows details about orders inside a One Cancels Another order.
 */
class OneCancelsAnotherOrderFragment : BaseFragment<OcaOrderSubscription>(), RecordListener, OcaAdapter.Host {

    /**
     * Created in onViewCreatedGuarded and cleared in onDestroyGuarded, so every use goes through a
     * safe call that does nothing once the adapter is gone.
     */
    private var ocaAdapter: OcaAdapter? = null
    /**
     * Keyed by conidExch; a true entry means updateFromRecord already asked for that contract's
     * logo, so it is not asked for again. Entries are only added, never removed.
     */
    private val logoRequested = HashMap<String, Boolean>()
    /**
     * The loaded file's details are ignored and the whole adapter is rebound. The callback is
     * registered only between onResumeGuarded and onPauseGuarded.
     */
    private val companyLogoCallback: RemoteFileLoader.LoadCallback = RemoteFileLoader.LoadCallback { _, _ ->
        ocaAdapter?.notifyDataSetChanged()
    }
    private var btnDone: View? = null

    override fun loggerName(): String {
        return LOGGER_NAME
    }

    /**
     * extraData is ignored; the subscription is built from the key alone.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): OcaOrderSubscription {
        return OcaOrderSubscription(key)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        getOrCreateSubscription()
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.oca_order_fragment, container, false)
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        ocaAdapter = OcaAdapter(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        if (recyclerView != null) {
            // With no item animator, rows swapped in by setRows change in place without change
            // animations.
            recyclerView.setItemAnimator(null)
            recyclerView.setAdapter(ocaAdapter)
        }
        btnDone = view.findViewById(R.id.btnDone)
        btnDone?.setOnClickListener(View.OnClickListener { _ ->
            returnWithResult()
        })
        // A discard runs only on an OK result. The child's localId is read as the string under
        // "EXTRA" inside the nested bundle "EXTRA", which mirrors the bundleOf that
        // discardOcaChildOrder passes to tryShow. A missing bundle or id does nothing.
        childFragmentManager.setFragmentResultListener(DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG,
            this
        ) { _, result ->
            val resultCode = result.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE")
            if (resultCode == TwsDialogFragment.RESULT_CODE_OK) {
                val extra = result.getBundle("EXTRA")
                if (extra != null) {
                    val discardOrderId = extra.getString("EXTRA")
                    if (discardOrderId != null) {
                        getOrCreateSubscription().requestDiscard(discardOrderId)
                    }
                }
            }
        }
        childFragmentManager.setFragmentResultListener(OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG,
            this
        ) { _, result ->
            val resultCode = result.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE")
            if (resultCode == TwsDialogFragment.RESULT_CODE_OK) {
                // The callback is disabled before back is dispatched again. Otherwise
                // handleOnBackPressed would catch this press, see the group still modified and
                // show the dialog again.
                onBackPressedCallBack.isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
        // Renders view state updates while the view is at least started
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view stops and restarts on each return to STARTED,
            // so render never runs against a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getOrCreateSubscription().viewStateFlow().collectLatest { state ->
                    render(state)
                }
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallBack)
    }

    fun render(state: OcaViewState) {
        // Rows are replaced and the subscription refreshed only when a group is selected. The Done
        // button's enabled state is applied for every state.
        if (state.selectedGroup != null) {
            ocaAdapter?.setRows(state.rows)
            getOrCreateSubscription().refresh()
        }
        btnDone?.isEnabled = state.doneEnabled
    }

    private fun returnWithResult() {
        var act = activity
        if (act == null) {
            logger().err("FragmentActivity was null inside " + loggerName())
            act = null
        }
        // The caller receives OCA_DONE and a boolean extra holding the subscription's modified
        // flag at the moment Done is pressed.
        if (act != null) {
            act.setResult(
                ResultCodes.OCA_DONE, Intent().putExtra(
                    "zenralio.act.order.orderData.oca.wasModified",
                    getOrCreateSubscription().isModified()
                )
            )
            act.finish()
        }
    }

    // Asks for confirmation before leaving when the OCA group has unsaved changes
    private val onBackPressedCallBack: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // With no context the press is consumed and nothing happens; the callback stays
            // enabled.
            if (context == null) {
                return
            }
            // The dialog is shown only when the subscription reports changes. An unmodified group
            // leaves at once through the steps below.
            if (getOrCreateSubscription().isModified()) {
                val shown = utils.dialog.TwsDialogFragment.Companion.tryShow(
                    childFragmentManager,
                    TwsDialogFragmentParams(
                        "215",
                        true,
                        AndroidResources.getString(R.string.ARE_YOU_SURE),
                        AndroidResources.getString(R.string.OCA_CHANGES_WILL_BE_LOST),
                        AndroidResources.getString(R.string.GO_BACK),
                        alternativeOkColorAttr = R.attr.bg_red
                    ),
                    OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG
                )
                // Once the dialog is up, leaving waits for its OK result in the listener
                // registered in onViewCreatedGuarded. If tryShow returns false, the code falls
                // through and leaves without asking.
                if (shown) {
                    return
                }
            }
            // This is the same disable-then-redispatch order as the dialog listener, so the
            // dispatcher moves on to the next handler instead of this one.
            this.isEnabled = false
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    override fun onPauseGuarded() {
        // Removal here pairs with addListener in onResumeGuarded, so a logo load while paused does
        // not rebind the list.
        CompanyLogoLoader.getInstance().removeListener(companyLogoCallback)
        super.onPauseGuarded()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        CompanyLogoLoader.getInstance().addListener(companyLogoCallback)
    }

    override fun onGroupTypeUpdated() {
        getOrCreateSubscription().onGroupTypeChanged()
    }

    override fun openOcaChildOrderScreen(requiredSide: Char) {
        activity?.let {
            // The intent is built inside the callback using the context it supplies, not the
            // activity captured above.
            RoRwSwitchLogic2.startWithListener(it) { context ->
                val intent = SelectContractIntents.createOrderIntent(
                    context, requiredSide, null, false, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION
                )
                intent.putExtra(
                    "zenralio.selectcontract.title", AndroidResources.getString(
                        R.string.SEARCH_TITLE_OCA
                    )
                )
                val currentOrder = OcaManager.instance().currentOrder()
                // A null current order or contract passes a null record key to getRecord.
                val record: Record = AppConfig.instance().getRecord(currentOrder?.contract()?.recordKey())
                val priceSt = record.priceStringOrDefault
                // The record's price string is sent when present; otherwise its conidExch is sent.
                intent.putExtra("zenralio.activity.conidExchange", priceSt ?: record.conidExch())
                val args = arguments
                intent.putExtra(
                    "zenralio.form.selectcontract.companySearchSecTypes",
                    args?.getString(
                        "zenralio.form.selectcontract.companySearchSecTypes"
                    )
                )
                // The group's localId lets the contract search link the new child order to this
                // OCA group. It is null when there is no current order.
                intent.putExtra("zenralio.act.order.oca_group_id", currentOrder?.localId())
                val orderDataParcelable = currentOrder?.orderData()
                if (orderDataParcelable != null) {
                    intent.putExtra(
                        "zenralio.act.order.account.data", OrderAccountData(
                            orderDataParcelable.accountId(),
                            orderDataParcelable.accountCode(),
                            NumberUtils.parseDoubleLenient(orderDataParcelable.amountText())
                        )
                    )
                }
                context.startActivity(intent)
            }
        }
    }

    override fun editOcaChildOrder(childOrder: OcaChildOrder) {
        activity?.let {
            RoRwSwitchLogic2.startWithListener(it) { context ->
                val intent = Intent(context, ServiceLocator.getActivityRouter().ocaChildOrderActivity())
                val currentOrder = OcaManager.instance().currentOrder()
                intent.putExtra("zenralio.act.order.oca_group_id", currentOrder?.localId())
                intent.putExtra("zenralio.act.order.oca_child_order_id", childOrder.localId())
                intent.putExtra("zenralio.contractdetails.data", childOrder.contract())
                intent.putExtra(
                    "zenralio.contractdetails.data.previous",
                    childOrder.snapshot()
                )
                // The side is null when the child order has no order request.
                intent.putExtra("zenralio.act.contractdetails.orderSide", childOrder.orderRequest()?.side())
                intent.putExtra("zenralio.act.order.orderData", childOrder.orderData())
                // This flag puts the order screen into the mode for editing a secondary order
                // inside an OCA group.
                intent.putExtra("zenralio.activity.intent.is_in_oca_secondary_order_edit_mode", true)
                if (currentOrder != null) {
                    val orderDataParcelable = currentOrder.orderData()
                    if (orderDataParcelable != null) {
                        intent.putExtra(
                            "zenralio.act.order.account.data", OrderAccountData(
                                orderDataParcelable.accountId(),
                                orderDataParcelable.accountCode(),
                                NumberUtils.parseDoubleLenient(orderDataParcelable.amountText())
                            )
                        )
                    }
                }
                context.startActivity(intent)
            }
        }
    }

    override fun openFyiDialog(title: Int, body: Int) {
        // title and body are resource ids passed straight to the bottom sheet.
        FyiBottomSheet.Companion.show(childFragmentManager, title, body)
    }

    override fun discardOcaChildOrder(childOrder: OcaChildOrder) {
        val shown = utils.dialog.TwsDialogFragment.Companion.tryShow(
            childFragmentManager,
            TwsDialogFragmentParams(
                "214",
                true,
                AndroidResources.getString(R.string.DISCARD_OCA_ORDER),
                AndroidResources.getString(R.string.DISCARDED_ORDERS_WILL_BE_LOST),
                AndroidResources.getString(R.string.DISCARD),
                AndroidResources.getString(R.string.CANCEL),
                R.attr.bg_red
            ),
            DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG,
            bundleOf("EXTRA" to childOrder.localId())
        )
        // A shown dialog defers the discard to the result listener. If tryShow returns false, the
        // discard is requested at once without confirmation.
        if (shown) {
            return
        }
        val discardOrderId = childOrder.localId()
        getOrCreateSubscription().requestDiscard(discardOrderId)
    }

    override fun updateFromRecord(record: Record) {
        // Adapter changes are posted to the UI thread, while the logo check below runs on the
        // calling thread.
        runOnUiThread(Runnable {
            ocaAdapter?.updateExchange(record.conidExch())
        })
        // A prefetch starts only when nextBarSize is null or empty and the map has no true entry
        // for this conidExch; nonNall treats a missing entry as false. For example, the first
        // record for a conidExch starts the prefetch and stores true, so a later record for the
        // same conidExch skips it.
        if (StringUtils.isNullOrEmpty(record.nextBarSize) && !utils.KotlinUtils.nonNall(logoRequested[record.conidExch()], false)) {
            CompanyLogoLoader.getInstance()
                .prefetchLogoForContract(record, CompanyLogoLoader.CompanyLogoType.MARK_SMALL)
            logoRequested[record.conidExch()] = true
        }
    }

    override fun onDestroyGuarded() {
        // After this, adapter callbacks and logo reloads reach a null adapter and do nothing.
        ocaAdapter = null
        super.onDestroyGuarded()
    }

    companion object {
        const val LOGGER_NAME: String = "OneCancelsAnotherOrderFragment"
        /**
         * This tag is also the request key for the discard dialog's result listener, so both must
         * stay the same.
         */
        const val DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG: String = "DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG"
        /**
         * Shared in the same way by the back-press dialog and its result listener.
         */
        const val OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG: String = "OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG"
    }
}
