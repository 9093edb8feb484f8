/*
 * Shows a screener table and its controls, drawing everything from a per-category
 * ScreenerListSubscription whose ScreenerListViewState is rendered whole each time it changes.
 * onCreateGuarded fetches the activity-scoped toolbar view model; onViewCreatedGuarded binds
 * views, adapters and result listeners, renders the current state once with initial set to true,
 * then collects the state flows while resumed. One-shot events carried in the state, such as open
 * a dialog, open a screen or scroll, are consumed in render by calling the matching clear method
 * on the subscription. Results from child dialogs, bottom sheets and launched activities come back
 * as subscription calls such as setCriteria. The list and header tables are built lazily in
 * initList once column width data is present, from the same arguments bundle that
 * onSaveInstanceGuarded writes table state into.
 */
package zenralio.activity.screenersv2.list

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import zenralio.app.R
import zenralio.activity.base.BaseFragment
import zenralio.activity.base.PageActivity
import zenralio.activity.base.SharedBaseFragment
import zenralio.activity.briteza.BriteZaActivity
import zenralio.activity.main.RootContainerActivity
import zenralio.activity.navmenu.NavMenuController
import zenralio.activity.screenersv2.AddCriteriaBottomSheet
import zenralio.activity.screenersv2.ScreenerSaveMenuBottomSheetDialogFragment
import zenralio.activity.screenersv2.ScreenerSaveMenuItem
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaActivity
import zenralio.activity.screenersv2.industry.ScreenerIndustrySelectorBottomSheetDialogFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.RequestStateViewHolder
import zenralio.shared.ui.RequestStateViewHolderBindParams
import zenralio.shared.ui.calraria.TableContainerLayoutManager
import zenralio.shared.ui.calraria.TableRowLayoutManager
import zenralio.shared.ui.calraria.celladapter.CellAdapter
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.ResultCodes
import app.bridge.SubscriptionManager
import app.screener.criteria.CriteriaSnapshot
import app.screener.criteria.ScreenerCriteriaArgs
import app.screener.state.ScreenerListViewState
import app.screener.state.SelectableScreenerItem
import app.selvetro.tabs.ScreenerTabPresenter
import app.contracts2.ContractOpener
import app.android.ServiceLocator
import app.resources.AndroidResources
import screener.industry.ScreenerCriteriaResult
import screener.list.viewmodel.ToolbarViewModel
import calraria.ColumnWidthData
import calraria.FrozenColumnShadowDecoration
import calraria.CalraRiaFragmentLogic
import viewport.ViewPortDataHolder
import viewport.ViewPortTrackerOnScrollListener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import utils.ViewInflater
import utils.dialog.TwsDialogFragment
import utils.dialog.TwsDialogFragmentParams
import contract.ContractDetailsBuilder

/**
 * Screener List
 *
 * This fragment contains:
 * - ToolBar @toolbarSharedViewModel
 * - Screener List Selector @screenerSelectorAdapter
 * - Criteria Chips @criteriaPillAdapter
 * - Screener List @screenerRowAdapter rvList (also CalraRia Follows)
 *
 * Instance can be obtained by [newInstance]
 */
class ScreenerListFragment : BaseFragment<ScreenerListSubscription>() {

    /**
     * Null until initList runs. render compares its column width data with the state's, so a null
     * value makes the first state that carries width data build the table.
     */
    private var calraRiaFragmentLogic: CalraRiaFragmentLogic? = null
    /**
     * Assigned in onViewCreatedGuarded before the first render call, and render uses it without a
     * null check, so render must not run earlier.
     */
    private lateinit var criteriaPillAdapter: ScreenerCriteriaAdapter
    private lateinit var screenerSelectorAdapter: SelectableScreenerAdapter
    /**
     * Nullable because it is created only in initList; render submits through a safe call, so rows
     * arriving before any column width data are dropped.
     */
    private var screenerRowAdapter: ScreenerListAdapter? = null
    private var headerAdapter: CellAdapter? = null
    /**
     * Activity-scoped, so it is shared with whatever else in the same activity gets
     * ToolbarViewModel from ViewModelProvider; assigned in onCreateGuarded.
     */
    lateinit var toolbarSharedViewModel: ToolbarViewModel

    /**
     * Declared as a property initializer so it is registered before the fragment is created, as
     * the Activity Result API requires. Both the BriteZa and criteria screens are started with it,
     * and its callback reacts to two result codes.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == ResultCodes.RESULT_SUCCESS_WITH_MESSAGE) {
            // A missing intent, missing extras or missing message each end the callback quietly,
            // so no snackbar appears.
            val data = result.data ?: return@registerForActivityResult
            val bundle = data.extras ?: return@registerForActivityResult
            val displayMessage = bundle.getString("SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY") ?: return@registerForActivityResult
            // The snackbar is anchored on rvHeader and lasts 5000 ms; its action opens
            // RootContainerActivity on the watchlist root fragment.
            Snackbar.make(rvHeader, displayMessage, 5000).setAction(AndroidResources.getString(R.string.VIEW_WATCHLIST)) { view ->
                val fragmentActivity = activity
                val intent = Intent(activity, RootContainerActivity::class.java)
                intent.putExtra("zenralio.root.fragment", ServiceLocator.getActivityRouter().watchlistRootFragment())
                intent.putExtra("open_in_root", true)
                NavMenuController.startNavIntent(fragmentActivity, intent)
            }.show()
        }

        if (result.resultCode == ResultCodes.RESULT_CRITERIA_UPDATED) {
            val data = result.data
            if (data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    // The safe cast means a parcelable of any other type under RESULT_KEY is
                    // ignored instead of throwing.
                    val snapshot = bundle.getParcelable<Parcelable>("RESULT_KEY") as? CriteriaSnapshot
                    if (snapshot != null) {
                        // Same criteria hand-off as the AddCriteriaBottomSheet result listener in
                        // onViewCreatedGuarded.
                        getOrCreateSubscription().setCriteria(snapshot.criteria(), snapshot.parameters())
                    }
                }
            }
        }
    }

    /**
     * Applies one ScreenerListViewState to the views. initial is true only for the synchronous
     * call from onViewCreatedGuarded and keeps the header and the empty-state container hidden on
     * that first pass. Each event in the state is cleared on the subscription so a later render
     * does not act on it again.
     */
    fun render(w: ScreenerListViewState, initial: Boolean) {
        w.openSaveScreenerDialogEvent?.let { event ->

            getOrCreateSubscription().clearOpenSaveScreenerDialogEvent()
            val dialogParams = TwsDialogFragmentParams.createInput(event.prefillText, 40)
            // The entered name comes back through the NAME_SAVED_SCREENER_DIALOG_TAG result
            // listener, which passes it to saveScreener.
            TwsDialogFragment.tryShow(childFragmentManager, dialogParams, NAME_SAVED_SCREENER_DIALOG_TAG, null)
        }

        // The table and both adapters are rebuilt only when the column width data differs by
        // equality, or when the views are new (no adapter yet). A render with equal data keeps the
        // current scroll position and the cached views.
        if (w.columnWidthData != null) {
            // The adapter check matters after the view is recreated: calraRiaFragmentLogic
            // survives with equal width data, but the new rvList has no adapter, so initList runs
            // and binds the new views.
            if (calraRiaFragmentLogic?.columnWidthData() != w.columnWidthData || rvList.adapter == null) {
                initList(w.columnWidthData)
            }
        }
        // Applied on every render; before the table exists the safe call makes this a no-op.
        calraRiaFragmentLogic?.setPinnedColumnCount(w.pinnedColumnCount)

        if (w.scrollToBeginningEvent != null) {
            // Cleared before scrolling; if the table is not built yet the event is still consumed.
            getOrCreateSubscription().clearScrollToBeginningEvent()

            calraRiaFragmentLogic?.scrollToBeginning()
        }

        w.openBriteZaEvent?.let {
            // Passing resultLauncher routes the activity's result back to the callback at the top
            // of this class.
            BriteZaActivity.start(requireActivity(), resultLauncher, it.params, true)

            getOrCreateSubscription().clearOpenBriteZaEvent()
        }

        // The request is built from the event record's contract id and symbol.
        w.openContractDetailsEvent?.let { event ->
            ContractOpener().handleContractRequest(event.mdRequestHourglassState, requireActivity(), ContractDetailsBuilder.ContractDetailsRequest(event.record.getContractId()).setSymbol(event.record.symbol()), null, false, false)

            getOrCreateSubscription().clearOpenContractDetailsEvent()
        }

        w.openCriteriaScreenEvent?.let { event ->

            getOrCreateSubscription().clearOpenCriteriaScreenEvent()

            // With no attached activity the event has already been cleared, so nothing opens and
            // the request is dropped.
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                // Implicit filters become code to value pairs; if two filters share a code, the
                // later one wins.
                val map = HashMap<String, String>()

                event.implicitFilters.forEach { filter ->
                    map[filter.code] = filter.value
                }

                // Started through resultLauncher, so a RESULT_CRITERIA_UPDATED reply updates the
                // criteria on the subscription.
                ScreenerCriteriaActivity.startForResult(fragmentActivity, resultLauncher, ScreenerCriteriaArgs(event.selector, event.locations, map, event.criteriaScreenType, event.target, event.hasUserFiltered), true)
            }
        }

        w.openAddCriteriaBottomSheetEvent?.let { event ->
            getOrCreateSubscription().clearOpenAddCriteriaBottomSheetEvent()
            // The sheet's snapshot returns through the "AddCriteriaBottomSheet" result listener.
            AddCriteriaBottomSheet.showBottomSheet(childFragmentManager, event.selector, event.locations, event.implicitFilters, event.target, event.isEnabled)
        }

        w.openScreenerIndustrySelectorEvent?.let { event ->
            getOrCreateSubscription().clearOpenScreenerIndustrySelectorEvent()
            // The chosen industry returns through the
            // "ScreenerIndustrySelectorBottomSheetDialogFragment" result listener.
            ScreenerIndustrySelectorBottomSheetDialogFragment.show(childFragmentManager, event.value, false)
        }

        // Error outranks the other flags: isError true with isEmpty true gives isLoaded false and
        // isEmpty false, so the failure view is shown, not the empty one.
        val isLoaded: Boolean = w.isError == false && w.isLoading == false && w.isEmpty == false
        val isEmpty: Boolean = w.isError == false && w.isLoading == false && w.isEmpty == true

        // Pull-to-refresh is hidden while loading, so a clearFilters refresh cannot be started
        // during a load.
        swipeRefreshLayout.visibility = if (w.isLoading) View.GONE else View.VISIBLE

        rvList.visibility = if (isLoaded) View.VISIBLE else View.GONE
        tvResultCount.visibility = if (isLoaded) View.VISIBLE else View.GONE
        tvResultCount.text = w.resultCountString
        tvGeneratedTimeStamp.visibility = if (isLoaded) View.VISIBLE else View.GONE
        tvGeneratedTimeStamp.text = w.generatedTimeStampString
        // Same condition as isLoaded, with the first render excluded.
        rvHeader.visibility = if (initial == false && w.isError == false && w.isLoading == false && w.isEmpty == false) View.VISIBLE else View.GONE
        progressBar.visibility = if (w.isLoading) View.VISIBLE else View.GONE
        // After the first render the container shows for loading, error and empty states alike;
        // for example isLoading true gives isLoaded false, so it is visible with the progress bar
        // inside.
        emptyStateAndProgressBarContainer.visibility = if (initial == false && isLoaded == false) View.VISIBLE else View.GONE

        // Error is checked first, so the retry view wins over the empty view.
        if (w.isError) {
            requestStateViewHolder.setVisible(true)
            requestStateViewHolder.bind(failedStateBindParams)
        } else if (isEmpty) {
            requestStateViewHolder.setVisible(true)
            requestStateViewHolder.bind(emptyStateBindParams)
        } else {
            requestStateViewHolder.setVisible(false)
        }

        // Submitting null clears rows and headers while not loaded, so old results do not show
        // beneath the error, empty or loading views.
        if (isLoaded) {
            screenerRowAdapter?.submitList(w.tableRows)
            headerAdapter?.submitList(w.headers)
        } else {
            screenerRowAdapter?.submitList(null)
            headerAdapter?.submitList(null)
        }

        // The selector and chips are submitted in every state, so they stay usable during loading
        // and errors.
        screenerSelectorAdapter.submitList(w.selectableScreenerItems)
        criteriaPillAdapter.submitList(w.criteriaChips)

        // Also run from the toolbar collector, because either flow can change what the icon
        // depends on.
        updateClearCriteriaIconVisibility()
    }

    /**
     * Reads the subscription's current state, not the rendered one. The icon shows only with more
     * than one chip: two chips show it, one hides it.
     */
    fun updateClearCriteriaIconVisibility() {
        toolbarSharedViewModel.setActionIconVisible(getOrCreateSubscription().getState().criteriaChips.size > 1)
    }

    /**
     * This and the two bind params are set in onViewCreatedGuarded, not in assignViewReferences.
     */
    private lateinit var requestStateViewHolder: RequestStateViewHolder
    private lateinit var failedStateBindParams: RequestStateViewHolderBindParams
    private lateinit var emptyStateBindParams: RequestStateViewHolderBindParams

    private lateinit var tvResultCount: TextView
    private lateinit var tvGeneratedTimeStamp: TextView
    /**
     * Assigned in onViewCreatedGuarded, before the first render uses it.
     */
    private lateinit var emptyStateAndProgressBarContainer: ViewGroup

    private lateinit var rvList: RecyclerView
    private lateinit var rvHeader: RecyclerView
    private lateinit var rvScannerSelector: RecyclerView
    private lateinit var rvCriteriaPill: RecyclerView

    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Must be assigned before initList runs, since initList removes and adds it on rvList.
     */
    private lateinit var viewPortTrackerOnScrollListener: ViewPortTrackerOnScrollListener

    /**
     * Runs first in onViewCreatedGuarded because every later step and render reads these fields.
     */
    private fun assignViewReferences(view: View) {
        rvList = view.findViewById(R.id.rvList)
        rvHeader = view.findViewById(R.id.rvHeader)
        rvScannerSelector = view.findViewById(R.id.rvScannerSelector)
        rvCriteriaPill = view.findViewById(R.id.rvCriteria)

        progressBar = view.findViewById(R.id.progressBar)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        tvResultCount = view.findViewById(R.id.tvResultCount)
        tvGeneratedTimeStamp = view.findViewById(R.id.tvGeneratedTimeStamp)
    }

    /**
     * Builds the table for one set of column widths. A new CalraRiaFragmentLogic is made from the
     * screen width and the arguments bundle, and it drives both layout managers, the row adapter
     * and the header decoration, so the list and header share one column model. The subscription
     * is cast to each listener type, so it must implement all of them.
     */
    private fun initList(columnWidthData: ColumnWidthData) {
        val screenWidth: Int = BaseUIUtil.getScreenWidth(activity)
        val calraRiaFragmentLogic = CalraRiaFragmentLogic(rvList, rvHeader, screenWidth, columnWidthData, arguments)
        this.calraRiaFragmentLogic = calraRiaFragmentLogic
        screenerRowAdapter = ScreenerListAdapter(calraRiaFragmentLogic, getOrCreateSubscription() as ScreenerListAdapter.RowClickListener)
        // No item animator, so submitted rows replace old ones without change animations.
        rvList.itemAnimator = null
        rvList.setHasFixedSize(true)
        rvList.adapter = screenerRowAdapter
        rvList.layoutManager = TableContainerLayoutManager(calraRiaFragmentLogic, requireContext())
        // Keeps up to 20 off-screen row views before recycling.
        rvList.setItemViewCacheSize(20)

        // Remove before add, so rebuilding the table for new widths does not register the viewport
        // listener twice.
        rvList.removeOnScrollListener(viewPortTrackerOnScrollListener)
        rvList.addOnScrollListener(viewPortTrackerOnScrollListener)

        headerAdapter = CellAdapter(getOrCreateSubscription() as CellAdapter.Listener, requireContext())
        rvHeader.itemAnimator = null
        rvHeader.setHasFixedSize(true)
        rvHeader.layoutManager = TableRowLayoutManager(calraRiaFragmentLogic)
        rvHeader.adapter = headerAdapter
        ViewInflater.applyHeaderStyle(rvHeader)
        // Walks indexes from last to first so removing one does not shift those still to be
        // checked; this drops any shadow decoration tied to an earlier CalraRiaFragmentLogic.
        for (i in rvHeader.itemDecorationCount - 1 downTo 0) {
            if (rvHeader.getItemDecorationAt(i) is FrozenColumnShadowDecoration) {
                rvHeader.removeItemDecorationAt(i)
            }
        }
        rvHeader.addItemDecoration(FrozenColumnShadowDecoration(calraRiaFragmentLogic, rvHeader.context))
    }

    /**
     * Order matters: views are bound, the viewport listener and both adapters are created, and
     * only then is the current state rendered, since that render may call initList and submit to
     * the adapters.
     */
    override fun onViewCreatedGuarded(v: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(v, savedInstanceState)

        assignViewReferences(v)

        // The failure view's action resets the sort on the subscription.
        failedStateBindParams = RequestStateViewHolderBindParams.createWithAction(this.requireContext()) {
            getOrCreateSubscription().resetSort()
        }
        emptyStateBindParams = RequestStateViewHolderBindParams.createDefault(this.requireContext())
        requestStateViewHolder = RequestStateViewHolder(v.findViewById(R.id.requestStateViewHolder))
        emptyStateAndProgressBarContainer = v.findViewById(R.id.emptyStateAndProgressBarContainer)

        // The subscription must also implement ViewPortDataHolder or this cast throws.
        viewPortTrackerOnScrollListener = ViewPortTrackerOnScrollListener((getOrCreateSubscription() as ViewPortDataHolder), logger())

        screenerSelectorAdapter = SelectableScreenerAdapter(requireContext(), getOrCreateSubscription() as SelectableScreenerAdapter.SelectionListener)
        rvScannerSelector.adapter = screenerSelectorAdapter
        rvScannerSelector.itemAnimator = null

        // A pull clears filters on the subscription, and the spinner is stopped at once instead of
        // waiting for the load; the progress bar covers loading.
        swipeRefreshLayout.setOnRefreshListener {
            getOrCreateSubscription().clearFilters()

            swipeRefreshLayout.isRefreshing = false
        }

        // Keeps the selected screener in view when the selector items change
        screenerSelectorAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only range-change notifications are handled; inserts and removals do not scroll. The
            // loop stops at the first selected item.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                for (i in positionStart until positionStart + itemCount) {
                    val selectableScreenerItem: SelectableScreenerItem = screenerSelectorAdapter.currentList[i]
                    if (selectableScreenerItem.isSelected) {
                        (rvScannerSelector.layoutManager as LinearLayoutManager).scrollToPosition(i)
                        break
                    }
                }
            }
        })

        criteriaPillAdapter = ScreenerCriteriaAdapter(rvCriteriaPill, getOrCreateSubscription() as ScreenerCriteriaAdapter.Listener)
        rvCriteriaPill.adapter = criteriaPillAdapter

        // Renders the present state at once so the views are filled before the flow emits.
        render(getOrCreateSubscription().getState(), true)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is resumed and is cancelled when it pauses or
            // the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                getOrCreateSubscription().observeState().collectLatest {
                    render(it, false)
                }
            }
        }

        /**
         * Toolbar
         */
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Every toolbar emission restates the Save button and text, so they return even if
                // another screen changed the shared view model.
                toolbarSharedViewModel.state.collectLatest { state ->

                    updateClearCriteriaIconVisibility()

                    toolbarSharedViewModel.setActionButtonVisible(true)
                    toolbarSharedViewModel.setActionButtonText(AndroidResources.getString(R.string.SAVE))

                    // Cleared before acting so the next emission does not reopen the sheet.
                    state.actionButtonClickedEvent?.let {
                        toolbarSharedViewModel.clearActionButtonClickedEvent()

                        val listState: ScreenerListViewState = getOrCreateSubscription().getState()

                        // No menu during error or loading; the boolean passed is true only when
                        // results are present.
                        if (listState.isError.not() && listState.isLoading.not()) {
                            if (listState.isEmpty) {
                                ScreenerSaveMenuBottomSheetDialogFragment.showFragment(childFragmentManager, false)
                            } else {
                                ScreenerSaveMenuBottomSheetDialogFragment.showFragment(childFragmentManager, true)
                            }
                        }
                    }

                    state.actionIconClickedEvent?.let {
                        toolbarSharedViewModel.clearActionIconClickedEvent()

                        // Confirmation returns through the CLEAR_ALL_CRITERIA_WARNING_TAG
                        // listener, which clears criteria only on RESULT_CODE_OK.
                        TwsDialogFragment.tryShow(childFragmentManager, TwsDialogFragmentParams.createClearAllCriteriaWarning(), CLEAR_ALL_CRITERIA_WARNING_TAG)
                    }
                }
            }
        }

        /**
         * Fragment Result Listener
         */
        childFragmentManager.setFragmentResultListener("AddCriteriaBottomSheet", this, { requestKey, result ->
            val snapshot = result.getParcelable<Parcelable>("RESULT_KEY") as? CriteriaSnapshot
            // Same snapshot check as the activity result path; other types are ignored.
            if (snapshot != null) {
                getOrCreateSubscription().setCriteria(snapshot.criteria(), snapshot.parameters())
            }
        })

        childFragmentManager.setFragmentResultListener("ScreenerIndustrySelectorBottomSheetDialogFragment", this, { requestKey, result ->
            (result.getParcelable<Parcelable>("RESULT") as? ScreenerCriteriaResult)
                ?.let { getOrCreateSubscription().onIndustrySelected(it) }
        })

        // fromId can yield null, and null or any other item falls through to else and does
        // nothing.
        childFragmentManager.setFragmentResultListener("ScreenerSaveMenuBottomSheetDialogFragment", this, { requestKey, result ->
            val menuItem: ScreenerSaveMenuItem? = ScreenerSaveMenuItem.fromId(result.getInt("SCREENER_SAVE_MENU_ITEM_ID"))

            when (menuItem) {
                ScreenerSaveMenuItem.ADD_TO_WATCHLIST -> getOrCreateSubscription().openWatchlistSelector()
                ScreenerSaveMenuItem.SAVE_SCREENER -> getOrCreateSubscription().openSelectedItemDetail()
                else -> {}
            }
        })

        childFragmentManager.setFragmentResultListener(ScreenerListFragment.CLEAR_ALL_CRITERIA_WARNING_TAG, this, { requestKey, result ->
            if (result.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == TwsDialogFragment.RESULT_CODE_OK) {
                getOrCreateSubscription().clearCriteria()
            }
        })

        // The entered text is passed to saveScreener as is, and may be null.
        childFragmentManager.setFragmentResultListener(ScreenerListFragment.NAME_SAVED_SCREENER_DIALOG_TAG, this, { requestKey, result ->
            if (result.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == TwsDialogFragment.RESULT_CODE_OK) {
                getOrCreateSubscription().saveScreener(result.getString("TWS_DIALOG_FRAGMENT_INPUT_RESULT"))
            }
        })
    }


    /**
     * Construct
     */
    companion object {
        /**
         * The only argument; newInstance writes it and both subscription factories read it.
         */
        private const val CATEGORY_NAME_PARAM = "CATEGORY_NAME_PARAM"
        private const val CLEAR_ALL_CRITERIA_WARNING_TAG = "CLEAR_ALL_CRITERIA_WARNING_TAG"
        const val NAME_SAVED_SCREENER_DIALOG_TAG = "NAME_SAVED_SCREENER_DIALOG_TAG"

        /**
         * Use this instead of the bare constructor, since without the category argument
         * createSubscriptionKey and createSubscription throw IllegalArgumentException.
         */
        fun newInstance(categoryName: String): ScreenerListFragment {
            return ScreenerListFragment().also { fragment ->
                fragment.arguments = bundleOf(CATEGORY_NAME_PARAM to categoryName)
            }
        }
    }

    /**
     *
     *
     * Overrides
     *
     *
     */
    override fun createSubscriptionKey(): BaseSubscription.SubscriptionKey {
        val scopeName = ScreenerListFragment::class.java.name
        val argCategoryName = arguments?.getString(CATEGORY_NAME_PARAM) ?: throw IllegalArgumentException("Category name must be provided")
        // The key is the class name followed by the category. For example, category "Stocks" gives
        // "zenralio.activity.screenersv2.list.ScreenerListFragmentStocks", so each category
        // gets its own subscription.
        val combinedId = "$scopeName$argCategoryName"

        // When attached, the parent activity's key is nested in, and the activity must be a
        // PageActivity or the cast throws.
        val parent = activity
        return if (parent != null) {
            val key = (parent as PageActivity).createSubscriptionKey()
            BaseSubscription.SubscriptionKey(combinedId, key)
        } else {
            BaseSubscription.SubscriptionKey(combinedId)
        }
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): ScreenerListSubscription {
        val argCategoryName = arguments?.getString(CATEGORY_NAME_PARAM) ?: throw IllegalArgumentException("Category name must be provided")
        // Requires a parent fragment that is a SharedBaseFragment whose subscription is a
        // ScreenerTabPresenter; both casts throw otherwise.
        val screenerTabPresenter : ScreenerTabPresenter = SubscriptionManager.getSubscription((parentFragment as SharedBaseFragment<*>).createSubscriptionKey()) as ScreenerTabPresenter
        return ScreenerListSubscription(key, argCategoryName, screenerTabPresenter)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        toolbarSharedViewModel = requireActivity().let {
            ViewModelProvider(it).get(ToolbarViewModel::class.java)
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the view to the container.
     */
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_screener_list, container, false)
    }

    /**
     * Nothing is saved before the table has been built once, since calraRiaFragmentLogic is still
     * null then.
     */
    override fun onSaveInstanceGuarded(outState: Bundle) {
        super.onSaveInstanceGuarded(outState)
        // The table state is written into the arguments bundle, which is the same bundle passed to
        // CalraRiaFragmentLogic when the table is rebuilt.
        this.calraRiaFragmentLogic?.saveState(arguments)
    }
}
