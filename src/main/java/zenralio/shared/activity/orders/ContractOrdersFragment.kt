/*
 * Shared base for fragments that list a contract's live orders. It finds the list view lazily
 * through the subclass's listId and creates one LiveOrdersAdapter per view. That adapter is
 * registered with the LiveOrdersController and bound to the list. Order label views are looked up
 * in onViewCreatedGuarded, and updateOrdersTableHeight sizes the list and hides those labels when
 * there are no rows. Clicks send contract rows to the recurring-investment screen and cancellable
 * orders to the subclass's edit screen. All view and adapter references are dropped in
 * onDestroyViewGuarded, so the next view gets fresh ones.
 */
package zenralio.shared.activity.orders

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.base.SharedBaseFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.recurringinvestment.RecurringInvestmentManager
import zenralio.shared.ui.table.BaseFixedColumnTableModelAdapter
import zenralio.shared.ui.table.BaseTableAdapter
import zenralio.shared.ui.table.FyiListAdapter
import zenralio.shared.ui.table.TableAdapter
import zenralio.shared.util.BaseUIUtil
import liveorders.LiveOrderContractRow
import liveorders.LiveOrderRow
import liveorders.LiveOrdersController
import app.resources.AndroidResources
import orderlist.LiveOrdersAdapter
import orders.OrderEntry
import app.resources.ids.StringIds
import app.resources.ids.ViewIds
import strings.StringUtils

/**
 * Base class for fragments showing the orders page for the contract.
 */
abstract class ContractOrdersFragment<T : BaseSubscription> :
    SharedBaseFragment<T>(), ContactOrdersListener {

    /**
     * Created once per view by initOrdersList and cleared when the view is destroyed; null means
     * the list has not been set up yet.
     */
    private var m_ordersAdapter: LiveOrdersAdapter? = null
    private var m_list: ListView? = null
    private var m_recyclerView: RecyclerView? = null
    private var m_ordersLabel: View? = null
    private var m_ordersLabelDivider: View? = null

    abstract fun childNavigation(enabled: Boolean)

    /**
     * Opens the order edit screen for the given entry.
     *
     * @param entry the order to open
     */
    abstract fun openOrderEditActivity(entry: OrderEntry, chartPrice: Double?)

    /**
     * At most one of m_list and m_recyclerView is set. A ListView wins and may have its divider
     * hidden, a RecyclerView is stored as is, and any other view or a missing id leaves both null.
     */
    open fun initList() {
        val view: View? = findViewById(listId())
        if (view != null && view is ListView) {
            if (removeDivider()) {
                BaseUIUtil.hideListDivider(view)
            }
            m_list = view
        } else if (view is RecyclerView) {
            m_recyclerView = view
        }
    }

    open fun removeDivider(): Boolean {
        return true
    }

    abstract fun listId(): Int

    /**
     * Creates the ui adapter for the orders list.
     *
     * @param ordersModel the live orders model
     * @return the ui adapter
     */
    open fun createOrdersAdapter(ordersModel: LiveOrdersController): LiveOrdersAdapter {
        return LiveOrdersAdapter(activity, ordersModel, this)
    }

    /**
     * Initializes order related views.
     */
    fun initOrders() {
        // Each lookup is skipped once it has been found, until onDestroyViewGuarded clears the
        // reference.
        if (m_ordersLabel == null) {
            m_ordersLabel = findViewById(ViewIds.order_label)
        }
        if (m_ordersLabelDivider == null) {
            m_ordersLabelDivider = findViewById(ViewIds.order_label_divider)
        }
    }

    /**
     * Returns whether the orders adapter has any rows.
     */
    fun hasChildOrders(): Boolean {
        // The elvis binds before the comparison, so a missing adapter counts as zero rows and
        // gives false.
        return m_ordersAdapter?.count ?: 0 > 0
    }

    open fun initOrdersList(ordersModel: LiveOrdersController) {
        // The null check makes this a no-op after the first call per view, because
        // onDestroyViewGuarded resets the adapter.
        if (m_ordersAdapter == null) {
            val ordersAdapter = createOrdersAdapter(ordersModel)
            m_ordersAdapter = ordersAdapter
            ordersModel.registerAdapter(ordersAdapter)
            // Requires listId to point at a ListView; with a RecyclerView or no view, getList
            // returns null and this throws.
            val list = getList()!!
            list.adapter = ordersAdapter
            list.setOnItemClickListener(m_ordersListItemClick)
            ordersAdapter.notifyDataSetChanged()
            // Registration happens before binding, and bindTable sets the same adapter on the list
            // again and calls refresh on it.
            bindTable()
        }
    }

    fun getList(): ListView? {
        // The lazy lookup repeats on every call while neither view has been found, such as before
        // the view exists.
        if (m_list == null && m_recyclerView == null) {
            initList()
        }
        return m_list
    }

    fun getRecyclerView(): RecyclerView? {
        if (m_list == null && m_recyclerView == null) {
            initList()
        }
        return m_recyclerView
    }

    fun adapter(): FyiListAdapter? {
        return m_ordersAdapter
    }

    /**
     * Binds list to related adapter.
     */
    fun bindTable() {
        // The ListView takes precedence; with neither view set, nothing is bound or refreshed.
        if (m_list != null) {
            bindTable(m_list!!, adapter())
        } else if (m_recyclerView != null) {
            bindTable(m_recyclerView!!, adapter())
        }
    }

    /**
     * Unbinds list to related adapter.
     */
    fun unbindTable() {
        unbindTable(adapter())
    }

    fun unbindTable(tableAdapter: TableAdapter?) {
        tableAdapter?.release()
    }

    /**
     * For a ListView the adapter must be a BaseTableAdapter or the cast throws, and a null adapter
     * throws at refresh even when the view is null.
     */
    fun bindTable(view: ListView?, tableAdapter: TableAdapter?) {
        if (view != null) {
            view.adapter = tableAdapter as BaseTableAdapter<*>
        }
        tableAdapter!!.refresh()
    }

    fun bindTable(view: RecyclerView?, tableAdapter: TableAdapter?) {
        if (view != null) {
            view.adapter = tableAdapter as BaseFixedColumnTableModelAdapter<*>
        }
        tableAdapter!!.refresh()
    }

    /**
     * Updates the height of the live orders list.
     */
    fun updateOrdersTableHeight() {
        // Resizes the list to its rows first, then shows the orders label and its divider only
        // when there is at least one row.
        BaseUIUtil.updateListHeight(m_ordersAdapter, getList(), false)
        val hasOrders = hasChildOrders()
        BaseUIUtil.setVisibleOrGone(m_ordersLabel, hasOrders)
        BaseUIUtil.setVisibleOrGone(m_ordersLabelDivider, hasOrders)
    }

    override fun onDestroyViewGuarded() {
        // UI References
        m_list = null
        m_recyclerView = null
        m_ordersLabel = null
        m_ordersLabelDivider = null
        // Clearing the adapter lets initOrdersList build and register a new one for the next view.
        m_ordersAdapter = null
        super.onDestroyViewGuarded()
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        initOrders()
    }

    abstract override fun updateContactOrders()

    /**
     * Expects every item from m_ordersAdapter to be a LiveOrderRow; the cast throws for any other
     * type.
     */
    private val m_ordersListItemClick = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
        val item = m_ordersAdapter!!.getItem(position)
        onLiveOrderClick(item as LiveOrderRow)
    }

    open fun onLiveOrderClick(row: LiveOrderRow) {
        // Contract rows open the recurring-investment screen for their conid and exchange and
        // never reach the order checks below; nothing opens while the fragment has no activity.
        if (row is LiveOrderContractRow) {
            val currentActivity = activity
            if (currentActivity != null) {
                RecurringInvestmentManager.show(currentActivity, row.info.conid, row.info.exchange)
            }
            return
        }
        val r = row.orderEntry
        // A row with no order entry, or an order without conidExch, is logged and reported with a
        // toast instead of opening.
        if (StringUtils.isEmpty(r?.conidExch)) {
            logger().err(".onLiveOrderClick Click on order without conidExch: $r")
            Toast.makeText(activity, AndroidResources.getString(StringIds.order_contract_missing), Toast.LENGTH_SHORT).show()
            return
        }
        // Only orders whose status OrderUtils.isCancellable accepts open the edit screen, with no
        // chart price; others are ignored silently.
        if (null != r && OrderUtils.isCancellable(r.orderStatus)) {
            openOrderEditActivity(r, null)
        }
    }
}
