/*
 * Builds a debug table screen in which one CalraRiaFragmentLogic ties the body list and the header
 * list together, each list with its own layout manager and adapter. The view model supplies the
 * column widths at setup. It then streams states whose rows and headers are submitted to the two
 * adapters, and a state that carries a status shows it as a toast and asks the view model to
 * reset. On save, the table logic writes into the fragment's arguments, the same bundle it
 * receives when the view is created.
 */
package zenralio.activity.layoutmanager.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import calraria.CalraRiaFragmentLogic
import calraria.FrozenColumnShadowDecoration
import kotlinx.coroutines.launch
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.calraria.TableContainerLayoutManager
import zenralio.shared.ui.calraria.TableRowLayoutManager
import zenralio.shared.util.BaseUIUtil

/**
 * Test screen of the table layout managers: a header row and 500 generated rows of 40 columns,
 * with full-screen rows between them. The buttons refresh the market data cells once or every
 * second.
 */
class LayoutManagerDebugFragment : BaseFragment<LayoutManagerDebugViewModel>() {

    private var logic: CalraRiaFragmentLogic? = null
    private var rowAdapter: LayoutManagerDebugRowAdapter? = null
    private var headerAdapter: HeaderCellListAdapter? = null

    /**
     * The key is built from the class name alone, with no per-instance part.
     */
    override fun createSubscriptionKey(): BaseSubscription.SubscriptionKey =
        BaseSubscription.SubscriptionKey(LayoutManagerDebugFragment::class.java.name)

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): LayoutManagerDebugViewModel =
        LayoutManagerDebugViewModel(key)

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_manager_debug_fragment, container, false)

    override fun onViewCreatedGuarded(v: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(v, savedInstanceState)
        val viewModel = getOrCreateSubscription()
        val state = viewModel.getStateValue()
        val rvList = v.findViewById<RecyclerView>(R.id.rvList)
        val rvHeader = v.findViewById<RecyclerView>(R.id.rvHeader)
        // The screen width and the column widths are taken once, at view creation. The arguments
        // passed here are the bundle that saveState writes into in onSaveInstanceGuarded.
        val tableLogic = CalraRiaFragmentLogic(rvList, rvHeader, BaseUIUtil.getScreenWidth(activity), state.columnWidthData, arguments)
        logic = tableLogic

        val rows = LayoutManagerDebugRowAdapter(tableLogic, viewModel)
        rowAdapter = rows
        rvList.layoutManager = TableContainerLayoutManager(tableLogic, requireContext())
        // Item animators are turned off on both lists, so rows and header cells change in place
        // without animation.
        rvList.itemAnimator = null
        rvList.adapter = rows

        val headers = HeaderCellListAdapter()
        headerAdapter = headers
        rvHeader.layoutManager = TableRowLayoutManager(tableLogic)
        rvHeader.itemAnimator = null
        rvHeader.adapter = headers
        rvHeader.addItemDecoration(FrozenColumnShadowDecoration(tableLogic, rvHeader.context))
        tableLogic.setPinnedColumnCount(1)

        v.findViewById<View>(R.id.btnLayoutDebugRefresh).setOnClickListener { viewModel.refreshState() }
        v.findViewById<View>(R.id.btnLayoutDebugToggleUpdates).setOnClickListener { viewModel.toggleUpdates() }

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
        // starts again with the next view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getState().collect { newState ->
                if (newState != null) {
                    rows.submitList(newState.rows)
                    headers.submitList(newState.headers)
                    // Each emitted state that still carries a status shows the toast again. The
                    // toast is followed by resetState on the view model.
                    newState.status?.let {
                        Toast.makeText(requireContext(), it.text, Toast.LENGTH_SHORT).show()
                        viewModel.resetState()
                    }
                }
            }
        }
    }

    override fun onSaveInstanceGuarded(outState: Bundle) {
        super.onSaveInstanceGuarded(outState)
        // The state goes into the arguments rather than outState. arguments may be null, and logic
        // stays null if the view was never created, in which case nothing is saved.
        logic?.saveState(arguments)
    }

    companion object {
        fun newInstance(): LayoutManagerDebugFragment = LayoutManagerDebugFragment()
    }
}
