/*
 * Builds the trade launchpad screen: a symbol search entry, a list of recent or most active
 * contracts, a grid of toolbox shortcuts, order and trade counters, daily P&L and a notifications
 * advert. onCreateViewGuarded creates the presenter subscription, inflates the layout and wires
 * the views in initUI, and onDestroyViewGuarded drops most of those view references again. The
 * logo and recurring investment listeners are added on resume and removed on pause, so their
 * callbacks only reach the views while the screen is active. Data comes in through the public
 * update methods (recent or popular list, portfolio totals, records), while the counters come from
 * a view model flow collected in the view lifecycle scope.
 */
package zenralio.activity.tradelaunchpad

import account.RecInvestmentListener
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.optionchain.OptionChainCellBinder
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseFragment
import zenralio.activity.calendar.CalendarActivity
import zenralio.activity.config.SettingsActivity
import zenralio.activity.main.RootContainerActivity
import zenralio.activity.mta.MtaActivity
import zenralio.activity.portfolio.BaseTradeLaunchpadFragment
import zenralio.activity.portfolio.RecurringPortfolioPage
import zenralio.activity.portfolio.RecurringPortfolioSubscription
import zenralio.activity.trades.TradingSettingsActivity
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.RoRwSwitchLogic2
import zenralio.shared.activity.config.SettingScreen
import zenralio.shared.app.AppContext
import zenralio.shared.app.AppInstance
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.logos.CompanyLogoLoader
import zenralio.shared.options.OptionsUtils
import zenralio.shared.recurringinvestment.RecurringInvestmentManager
import zenralio.shared.selectcontract.RedirectTarget
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.ContextAction
import zenralio.shared.util.SelectContractIntents
import zenralio.shared.util.SettingsBundles
import zenralio.ui.scanner.AScannerType
import fyiclient.FyiApiClient
import contract.OptionsWizardMode
import control.Record
import zenralio.activity.base.ActivityHelper
import feature.fyi.lib.model.FyiType
import app.resources.AndroidResources
import contract.ContractDetailsBuilder
import app.android.ServiceLocator
import portfolio.Partition
import portfolio.PartitionTotals
import app.contracts.select.ContractSelectedParcelable
import app.contracts2.SecurityType
import remotefileloader.RemoteFileLoader
import ssoserver.AppSection
import utils.FeaturesHelper
import utils.Logger
import accountdialog.ActivityLauncher
import ya.FyiConfig
import strings.StringUtils
import androidx.lifecycle.ViewModelProvider
import androidx.core.view.doOnNextLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.orders.ui2.TradeLaunchpadListener
import zenralio.shared.orderstrades.OrdersTradesPageType
import zenralio.shared.orderstrades.OrdersTradesUtils

/**
 * Fragment for the launchpad; the RecurringPortfolioPage hooks it must implement are empty or
 * return null here, and TradePageCounterClickListener receives taps from the counter strip.
 */
class TwsTradeLaunchpadFragment :
    BaseFragment<TradeLaunchpadPresenter>(),
    RecurringPortfolioPage, RootContainerActivity.RootFragment, TradePageCounterClickListener {

    companion object {
        /**
         * On tablet landscape the recent adapter is given columns times this value, e.g. 3 columns
         * give a span count of 6.
         */
        private const val MAX_RECENT_ROWS_COUNT = 2
        /**
         * Toolbox grid column count for phone portrait and tablet landscape; the other two cases
         * use the landscape constant.
         */
        private const val TOOLBOX_COLUMNS_COUNT_PORTRAIT = 2
        private const val TOOLBOX_COLUMNS_COUNT_LANDSCAPE = 4
    }

    /**
     * Keyed by conidExch; marks contracts whose logo prefetch has been started so updateFromRecord
     * does not start it again. Entries are only ever set to true here.
     */
    private val logoRequested = HashMap<String, Boolean>()
    private var recentRecycler: RecyclerView? = null
    private var recentPanel: View? = null
    private var recentLabel: TextView? = null
    private var toolboxGrid: GridLayout? = null
    private var recentAdapter: RecentAdapter? = null
    private var dailyPnl: TextView? = null
    private var dailyPnlPerc: TextView? = null
    private var tradePushAdv: TextView? = null

    /**
     * Each new subscription is a fresh presenter bound to the given key; extraData is not used.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): TradeLaunchpadPresenter {
        return TradeLaunchpadPresenter(key)
    }

    override fun getTitle(): String {
        return ""
    }

    /**
     * Several supertypes supply getTitleView, so the RootFragment implementation is chosen
     * explicitly.
     */
    override fun getTitleView(): Int = super<RootContainerActivity.RootFragment>.getTitleView()

    override fun allowGlobalSearch(): Boolean {
        return false
    }

    override fun getCounterCallback(): RecurringPortfolioSubscription.CounterCallback? {
        return null
    }

    override fun updateRecurringInvestmentData() {
        //do nothing
    }

    override fun onCreateGuarded(savedState: Bundle?) {
        //Do nothing
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View {
        // The subscription must exist before initUI, which casts it to
        // RecurringPortfolioSubscription for the recent adapter.
        getOrCreateSubscription()
        val rootView = inflater.inflate(R.layout.tws_trade_launchpad_fragment, container, false)
        initUI(rootView)
        return rootView
    }

    override fun onResumeGuarded() {
        // Listeners are registered after the base resume logic and removed in onPauseGuarded
        // before the base pause, so each resume adds exactly one registration that the matching
        // pause removes.
        super.onResumeGuarded()
        val logoLoader = CompanyLogoLoader.getInstance()
        logoLoader.addListener(companyLogoCallback)
        val recInvMgr = RecurringInvestmentManager.getInstance()
        recInvMgr.addListener(recInvListener)
        // The recent list layout manager is attached here rather than in initUI, and only once,
        // because it depends on measured parent width.
        setRecentLayoutManagerIfNeeded()
    }

    /**
     * Removing both listeners here stops logo and recurring investment callbacks from touching
     * views while the screen is paused.
     */
    override fun onPauseGuarded() {
        val logoLoader = CompanyLogoLoader.getInstance()
        logoLoader.removeListener(companyLogoCallback)
        val recInvMgr = RecurringInvestmentManager.getInstance()
        recInvMgr.removeListener(recInvListener)
        super.onPauseGuarded()
    }

    private fun initUI(rootView: View) {
        val activity = activity
        // Without an activity no view is wired and every view field stays null; later methods
        // reach views only through safe calls.
        if (activity == null) {
            logger().err("FragmentActivity was null inside " + loggerName())
            return
        }
        rootView.findViewById<View>(R.id.search_symbols).setOnClickListener {
            startActivity(SelectContractIntents.createBaseIntent(activity))
        }
        recentRecycler = rootView.findViewById(R.id.recents_list)
        val isTabletLayout = BaseUIUtil.isTabletLayout()
        // True when the activity is in portrait orientation, whatever the variable name suggests.
        val isRotationEnabled = BaseUIUtil.isPortraitOrientation(activity)
        recentPanel = rootView.findViewById(R.id.recent_panel)
        recentLabel = rootView.findViewById(R.id.recent_label)
        recentRecycler?.setHasFixedSize(true)
        // No item animator, so full notifyDataSetChanged refreshes from logo loads do not animate.
        recentRecycler?.itemAnimator = null
        // Throws ClassCastException if the subscription is not a RecurringPortfolioSubscription.
        val sub = getOrCreateSubscription() as RecurringPortfolioSubscription
        recentAdapter = RecentAdapter(sub, requireContext())
        // The item is assumed non-null; a null item throws here.
        recentAdapter!!.setItemClickListener { v, item, pos ->
            this.openContractDetails(item!!) }
        recentRecycler?.adapter = recentAdapter

        rootView.findViewById<GridLayout?>(R.id.toolbox_grid_layout).also {
            toolboxGrid = it //save for reuse in initToolbox()
            // Tablet in landscape or phone in portrait gives 2 columns; tablet in portrait or
            // phone in landscape gives 4.
            val columnCount = if (isTabletLayout && !isRotationEnabled || !isTabletLayout && isRotationEnabled)
                TOOLBOX_COLUMNS_COUNT_PORTRAIT else TOOLBOX_COLUMNS_COUNT_LANDSCAPE
            it?.columnCount = columnCount
        }
        initToolbox()

        // the order / trade counters of the view model; a tap opens that list
        val counterAdapter = TradePageCounterAdapter(this)
        rootView.findViewById<RecyclerView>(R.id.trade_page_counters).also {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            it.adapter = counterAdapter
        }
        // The view model is scoped to the fragment, so it outlives a recreated view; collection
        // runs in the view lifecycle scope and stops when the view is destroyed.
        val counters = ViewModelProvider(this)[TradeLaunchpadViewModel::class.java]
        viewLifecycleOwner.lifecycleScope.launch { counters.state.collect { counterAdapter.submitList(counterColumns(it)) } }

        dailyPnl = rootView.findViewById(R.id.daily_pnl)
        dailyPnlPerc = rootView.findViewById(R.id.daily_pnl_perc)
        tradePushAdv = rootView.findViewById(R.id.trade_push_notif_adv)
    }

    /**
     * Rebuilds the whole grid from scratch each call, so repeated calls (for example from
     * recInvListener) never leave duplicate tools. Does nothing visible if toolboxGrid is null.
     */
    fun initToolbox() {
        toolboxGrid?.removeAllViews()
        for (toolType in ToolboxToolType.all()) {
            // Buy and sell have their own item layouts; every other tool shares one generic
            // layout.
            val itemRes = when (toolType) {
                ToolboxToolType.BUY -> R.layout.tws_trade_launchpad_toolbox_buy_item
                ToolboxToolType.SELL -> R.layout.tws_trade_launchpad_toolbox_sell_item
                else -> R.layout.tws_trade_launchpad_toolbox_tool_item
            }
            val toolVG = layoutInflater.inflate(itemRes, toolboxGrid, false)
            val text = toolVG.findViewById<TextView>(R.id.text)
            if (text != null) {
                // A null string keeps whatever text the layout defines, but maxLines is applied
                // regardless.
                if (toolType.getString() != null) text.text = toolType.getString()
                text.maxLines = toolType.maxLines()
            }
            if (toolType.getIconRes() != null) {
                toolVG.findViewById<ImageView>(R.id.icon)?.setImageResource(toolType.getIconRes()!!)
            }
            toolVG.findViewById<View?>(R.id.new_badge)
                ?.setVisibility(if (toolType.showNewLabel()) View.VISIBLE else View.GONE)
            // The tool view's own context is passed on, so launcher calls work without requiring
            // the fragment's activity.
            toolVG.setOnClickListener { this.onToolboxItemClick(toolVG.context, toolType) }
            toolboxGrid?.addView(toolVG)
        }
    }

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()
        recentAdapter = null
        // The adapter is detached from the recycler before the recycler reference is dropped.
        recentRecycler?.adapter = null
        recentRecycler = null
        recentPanel = null
        recentLabel = null
        toolboxGrid = null
        tradePushAdv = null
    }

    /**
     * Maps a tapped tool to the screen it opens; tool types not listed fall through to the empty
     * else and do nothing.
     */
    private fun onToolboxItemClick(context: Context, toolType: ToolboxToolType) {
        when (toolType) {
            ToolboxToolType.RECURRING_INVESTMENT ->
                ActivityLauncher.launch(context, RecurringInvestmentManager.getAppSection())

            // 'B' and 'S' are passed as the order side to the search intent.
            ToolboxToolType.BUY ->
                startSearchScreenForOrder('B')

            ToolboxToolType.SELL ->
                startSearchScreenForOrder('S')

            // The search screen gets these security types as an array together with the joined
            // summary types, and redirects to the book trader once a contract is chosen.
            ToolboxToolType.BOOK_TRADER ->
                startActivity(SelectContractIntents.createOrderEditIntent(
                requireActivity(),
                arrayOf(
                    SecurityType.INDEX.toString(),
                    SecurityType.BAG.toString(),
                    SecurityType.BOND.toString(),
                    SecurityType.BILL.toString(),
                    SecurityType.FIXED.toString(),
                    SecurityType.FUND.toString()),
                SecurityType.join(SecurityType.getSummaryTypes()),
                RedirectTarget.BOOK_TRADER,
                OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION).also {
                // Same "no_collapse" flag that the option chain and wizard intents set.
                it.putExtra("no_collapse", "true") }
            )

            ToolboxToolType.EVENT_CALENDAR ->
                CalendarActivity.startCalendarActivity(requireContext())

            ToolboxToolType.STOCK_SCANNER ->
                startActivity(AScannerType.STOCK_SCANNER.intentToOpenScreen(requireContext(), null))

            // With the feature on, the builder's intent is opened; otherwise, with SSO on, the
            // default app section is launched; with neither, the tap does nothing.
            ToolboxToolType.EVENT_TRADER ->
                if (FeaturesHelper.getInstance().isEventTraderEnabled) {
                    startActivity(ServiceLocator.getBuilder().createIntent(context))
                } else if (FeaturesHelper.getInstance().isSsoEnabled) {
                    ActivityLauncher.launch(context, AppSection.getDefaultSection())
                }

            ToolboxToolType.ADVANCED_SCREENER ->
                startActivity(AScannerType.SCREENER.intentToOpenScreen(requireContext(), null))

            ToolboxToolType.OPTION_CHAIN ->
                startActivity(OptionChainCellBinder.createChainIntent(requireActivity())
                    .also {
                        it.putExtra("no_collapse", "true")
                        it.putExtra("zenralio.intent.option.wizard.mode", OptionsWizardMode.DO_NOT_ADD.id) })

            ToolboxToolType.OPTION_WIZARD ->
                startActivity(OptionChainCellBinder.createWizardIntent(requireActivity(),
                    AndroidResources.getString(R.string.SEARCH_TITTLE_OPTION_WIZARD))
                    .also {
                        it.putExtra("no_collapse", "true")
                        it.putExtra("zenralio.intent.option.wizard.mode", OptionsWizardMode.REPLACE_OPTION_CHAIN.id) })

            ToolboxToolType.ADVANCED_SCANNER ->
                startActivity(AScannerType.CCP_SCANNER.intentToOpenScreen(requireContext(), null))

            ToolboxToolType.TAX_OPTIMIZER ->
                startSearchScreenForTaxOptimizer()

            ToolboxToolType.CRYPTO_PLUS ->
                ActivityLauncher.launch(context, AppSection.CRYPTO_PLUS)

            ToolboxToolType.IPO_SUBSCRIPTIONS ->
                ActivityLauncher.launch(context, AppSection.IPO_SUBSCRIPTIONS)

            // Throws if the fragment is no longer attached to an activity.
            ToolboxToolType.IA_PORTFOLIOS -> ServiceLocator.getFragmentNavigator()
                .navigate(activity!!, "mobile_trade")

            ToolboxToolType.TRADING_ASSISTANT ->
                startActivity(Intent(context, MtaActivity::class.java))

            ToolboxToolType.TRADING_SETTINGS -> {
                val activity = requireActivity()
                // The cast throws if the hosting activity is not a BaseActivity.
                TradingSettingsActivity.openMainScreen(
                    activity as BaseActivity, AndroidResources.getString(R.string.TRADING_PRESETS)
                )
            }

            ToolboxToolType.ASK_IBOT -> ActivityHelper.showAskIbot(context)

            else -> {}
        }
    }

    /**
     * Orders and trades always appear; ITM options and recurring appear only when their count
     * strings are non-null. A separator sits before every counter but the first: with all four
     * counters the list is orders, sep(1), trades, sep(2), ITM, sep(3), recurring, 7 items; with
     * only two it has 3.
     */
    private fun counterColumns(state: TradePageCounterViewState): List<TradePageCounterColumn> {
        val counters = listOfNotNull(
            TradePageCounter(TradePageCounterType.ORDERS, state.orderCountStr, OrdersTradesPageType.ORDERS.title(), true),
            TradePageCounter(TradePageCounterType.TRADES, state.tradeCountStr, OrdersTradesPageType.TRADES.title(), true),
            state.itmOptionCountStr?.let {
                TradePageCounter(TradePageCounterType.ITM_OPTIONS, it, AndroidResources.getString(R.string.OPTION_EXERCISE), true) },
            state.recurringInvestmentCountStr?.let {
                TradePageCounter(TradePageCounterType.RECURRING, it, OrdersTradesPageType.RECURRING.title(), true) })
        return counters.flatMapIndexed { i, c -> if (i == 0) listOf(c) else listOf(TradePageCounterSeparator(i, true), c) }
    }

    override fun onTradePageCounterClicked(tabType: TradePageCounterType) {
        // ITM options has no page here, so its tap returns without doing anything.
        val page = when (tabType) {
            TradePageCounterType.ORDERS -> OrdersTradesPageType.ORDERS
            TradePageCounterType.TRADES -> OrdersTradesPageType.TRADES
            TradePageCounterType.RECURRING -> OrdersTradesPageType.RECURRING
            else -> return
        }
        (activity as? TradeLaunchpadListener)?.processTradeLaunchpadClick(page)
    }

    /**
     * True when the orders/trades screen opened in any form other than NOT_OPENED.
     */
    override fun processTradeLaunchpadClick(type: OrdersTradesPageType): Boolean =
        OrdersTradesUtils.openOrdersTradesScreen(requireActivity(), type, false) != OrdersTradesUtils.ScreenOpenResult.NOT_OPENED

    private fun openContractDetails(item: Record) {
        // Only conid, exchange and currency of the record are carried into contract details.
        val cb = ContractDetailsBuilder(item.conid).also {
            it.exchange = item.exchange
            it.currency = item.currency
        }
        val activity = requireActivity()
        val intent = Intent(activity, ServiceLocator.getActivityRouter().contractDetailsActivityClass)
        intent.putExtra("zenralio.contractdetails.data", ContractSelectedParcelable(cb))
        activity.startActivity(intent)
    }

    private fun openNotificationsConfigScreen() {
        val activity: FragmentActivity = requireActivity()
        // Opens notification settings with the same "TP" tag used for the FYI subscription.
        SettingsActivity.open(activity, SettingScreen.NOTIFICATION, SettingsBundles.forTag("TP"))
    }

    /**
     * Hops to the platform thread and rebuilds the toolbox, but only while activityIfSafe returns
     * an activity, so a detached fragment ignores the event.
     */
    private val recInvListener = RecInvestmentListener {
        BaseTwsPlatform.post {
            if (activityIfSafe != null)
                initToolbox()
        }
    }

    /**
     * Any loaded logo refreshes every recent item, since the callback does not look at which key
     * loaded.
     */
    private val companyLogoCallback = RemoteFileLoader.LoadCallback { key, file -> recentAdapter?.notifyDataSetChanged() }

    private fun setRecentLayoutManagerIfNeeded() {
        // Runs only while no layout manager is set, so later calls from resume are no-ops once one
        // is attached.
        if (recentRecycler != null && recentRecycler!!.layoutManager == null) {
            val isTabletLayout = BaseUIUtil.isTabletLayout()
            val isRotationEnabled = BaseUIUtil.isPortraitOrientation(activity)
            if (recentRecycler != null) {
                val manager: LinearLayoutManager
                if (isTabletLayout && !isRotationEnabled) {
                    // Both values are pixel sizes; one item needs its width plus a margin on each
                    // side.
                    val widthResId = resources.getDimensionPixelSize(R.dimen.trade_launchpad_recent_item_width)
                    val paddingResId = resources.getDimensionPixelSize(R.dimen.trade_launchpad_recent_item_margin)
                    val recentsParent = if (recentRecycler!!.parent is ViewGroup) (recentRecycler!!.parent as ViewGroup) else null
                    // Without a ViewGroup parent no manager is set, and the next resume tries
                    // again because layoutManager is still null.
                    if (recentsParent == null) return
                    // Example: parent 1200 px wide, item 180 px, margin 10 px gives 1200 / 200 = 6
                    // columns, and the adapter receives 12.
                    val spanCount = recentsParent.measuredWidth / (widthResId + paddingResId * 2)
                    // Before its first layout the parent has no width: the grid is set after it.
                    if (spanCount == 0) {
                        // The retry re-enters this method, which checks again that no layout
                        // manager has been set yet.
                        recentsParent.doOnNextLayout { setRecentLayoutManagerIfNeeded() }
                        return
                    }
                    recentAdapter?.setSpanCount(spanCount * MAX_RECENT_ROWS_COUNT)
                    recentAdapter?.notifyDataSetChanged()
                    manager = GridLayoutManager(activity, spanCount)
                } else {
                    // A null span count is passed to the adapter for the horizontal list.
                    recentAdapter?.setSpanCount(null)
                    recentAdapter?.notifyDataSetChanged()
                    manager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                }
                recentRecycler!!.layoutManager = manager
            }
        }
    }

    private fun setTextAndColor(view: TextView?, text: String?) {
        // The colour follows the sign of the text value via getSignColor.
        view?.text = StringUtils.toDisplayText(text)
        view?.setTextColor(BaseUIUtil.getSignColor(text, context))
    }

    private fun showRecentPanel(size: Int) {
        // The recent panel is hidden when the list is empty and shown otherwise.
        BaseUIUtil.setVisibleOrGone(recentPanel, size != 0)
    }

    private fun startSearchScreenForOrder(side: Char) {
        val startSearch = ContextAction { context: Context ->
            context.startActivity(SelectContractIntents.createOrderIntent(context, side, null, false, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION))
        }
        // The search opens through RoRwSwitchLogic2 with the action as its listener; with no
        // activity nothing happens.
        activity?.let { RoRwSwitchLogic2.startWithListener(it, startSearch) }
    }
    private fun startSearchScreenForTaxOptimizer() {
        // Passes index, bag and forex types plus all types joined, and redirects to the tax
        // optimizer once a contract is chosen.
        val startSearch = ContextAction { context: Context ->
            context.startActivity(SelectContractIntents.createOrderEditIntent(
                context,
                arrayOf(SecurityType.INDEX.toString(), SecurityType.BAG.toString(), SecurityType.FOREX.toString()),
                SecurityType.join(SecurityType.getAllTypes()),
                RedirectTarget.TAX_OPTIMIZER,
                OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION))
        }
        activity?.let { RoRwSwitchLogic2.startWithListener(it, startSearch) }
    }

    private fun updateRecentList() {
        // The panel, logo prefetch and adapter refresh all use the subscription's current recent
        // list.
        val recentList = getOrCreateSubscription().recentList()
        showRecentPanel(recentList.size)
        downloadIcons(recentList)
        recentAdapter?.notifyDataSetChanged()
    }

    fun onPortfolioTotals(history: Partition?) {
        // A null partition or null details leaves both P&L views unchanged.
        val totals: PartitionTotals? = history?.details
        if (totals != null) {
            setTextAndColor(dailyPnl, totals.getPnl())
            setTextAndColor(dailyPnlPerc, totals.getPnlPercent())
        }
    }

    fun onPopularListUpdated() {
        val label = AndroidResources.getString(R.string.MOST_ACTIVE)
        recentLabel?.setText(label)
        // Both list callbacks set their own label first, but refresh the list only once a
        // subscription exists.
        if (subscription != null)
            updateRecentList()
    }

    fun onRecentListUpdated(){
        val label = AndroidResources.getString(R.string.RECENTLY_VIEWED)
        recentLabel?.setText(label)
        if (subscription != null)
            updateRecentList()
    }

    override fun updateFromRecord(record: Record) {
        recentAdapter?.updateFromRecord(record)
        // Logos are prefetched only for records with a currency, and at most once per conidExch
        // for the life of this fragment.
        if (StringUtils.isNotEmpty(record.currency)) {
            val recentCompanyLogoType = BaseTradeLaunchpadFragment.RECENT_COMPANY_LOGO_TYPE
            // A missing map entry counts as not requested.
            val wasRequested = Logger.orDefault(
                logoRequested[record.conidExch],
                false
            )
            if (!wasRequested) {
                val logoLoader = CompanyLogoLoader.getInstance()
                logoLoader.prefetchLogoForContract(record, recentCompanyLogoType)
                logoRequested[record.conidExch] = true
            }
        }
    }

    private fun downloadIcons(records: List<Record>) {
        // The list is copied so the deferred loop works on the records as they were at call time.
        val recordsToLoad = ArrayList<Record>(records)
        val appInstance = AppInstance.getInstance()
        // If there is no AppInstance, no logos are prefetched; otherwise the loop runs once the
        // instance is ready.
        appInstance?.runWhenReady {
            for (record in recordsToLoad) {
                if (StringUtils.isNotEmpty(record.currency)) {
                    val logoLoader = CompanyLogoLoader.getInstance()
                    logoLoader.prefetchLogoForContract(record, BaseTradeLaunchpadFragment.RECENT_COMPANY_LOGO_TYPE)
                    // Marks the contract so updateFromRecord will not prefetch the same logo
                    // again.
                    logoRequested[record.conidExch] = true
                }
            }
        }
    }

    override fun refreshTradePushAds() {
        // Subscribes with the "TP" tag only when FYI is enabled and a client exists; otherwise the
        // advert view keeps its layout state.
        if (FeaturesHelper.getInstance().isFyiEnabled) {
            val appContext = AppContext.getInstance()
            val fyiClient = appContext.fyiClient
            fyiClient?.subscribe("TP", fyiListener)
        }
    }

    /**
     * Both callbacks move to the UI thread and drop the update when activityIfSafe is null, so a
     * detached fragment never touches the advert view.
     */
    private val fyiListener: FyiApiClient.FyiListener = object : FyiApiClient.FyiListener {
        override fun accept(config: FyiConfig) {
            BaseUIUtil.runOnUiThread r@{
                val acceptActivity = activityIfSafe
                if (acceptActivity == null) return@r
                refreshTradePushAdv(config)
            }
        }

        override fun onType(config: FyiType) {
            BaseUIUtil.runOnUiThread logic@{
                val activity = this@TwsTradeLaunchpadFragment.activityIfSafe
                if (activity == null) return@logic
                refreshTradePushAdv(config)
            }
        }
    }

    /**
     * Shows the advert with the type name; tapping it opens notification settings.
     */
    private fun refreshTradePushAdv(config: FyiType) {
        if (tradePushAdv != null) {
            tradePushAdv!!.visibility = View.VISIBLE
            tradePushAdv!!.text = config.getName()
            tradePushAdv!!.setOnClickListener { v -> openNotificationsConfigScreen() }
        }
    }

    private fun refreshTradePushAdv(config: FyiConfig) {
        if (tradePushAdv != null) {
            tradePushAdv!!.visibility = View.VISIBLE
            // Text reads as the ON or OFF setting string depending on config.isEnabled, formatted
            // with the config type name.
            tradePushAdv!!.text = AndroidResources.getFormattedString(
                if (config.isEnabled) R.string.FYI_SETTING_ON else R.string.FYI_SETTING_OFF,
                *arrayOf<Any>(config.type.name)
            )
            tradePushAdv!!.setOnClickListener { v -> openNotificationsConfigScreen() }
        }
    }
}
