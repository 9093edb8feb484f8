/*
 * Reads the contracts being added from saved state and turns every WATCHLIST page in the quote
 * repository into a SelectableItem tab. Each tab's selectable and selected flags depend on whether
 * the contracts fit under QuotesModel.maxQuotes. pagesById maps each tab's localId back to its
 * page, and watchlistTabs publishes the current tab list. New names arrive through the
 * NameValidator into createWatchlist, which reports its outcome on snackBarEventsFlow.
 * applySelectionChanges saves the chosen pages and then, on the UI thread, emits one
 * WatchlistUpdateFeedbackModel with the counts of pages added to and removed from.
 */
package zenralio.fragment.addtowatchlists

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import zenralio.activity.quotes.QuotesSubscription
import zenralio.app.R
import zenralio.shared.activity.quotes.QuotePageType
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr
import zenralio.shared.persistent.PersistentQuotePage
import zenralio.shared.ui.SelectableItem
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.NameValidator
import app.resources.AndroidResources
import contract.ContractDetailsBuilder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import quotemodel.QuotesModel
import app.android.ServiceLocator
import quotes.QuoteManager
import utils.StringCallback

/*
 * Lists the user's watchlists as selectable tabs for adding the given contracts,
 * creates new watchlists and reports the result of selection changes.
 */
class AddToWatchlistsViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Snack Bar Model for Add to Watchlist.
     *
     * @property isSuccess A boolean indicating if operation was successful
     * @property text the text content to be displayed on the snack bar
     */
    data class SnackBarModel(val isSuccess: Boolean, val text: String)

    /**
     * Model for feedback on a watchlist update operation.
     *
     * @property addedCnt The number of items added.
     * @property removedCnt The number of items removed.
     * @property lastUpdatedWatchlistTitle The title of the last watchlist that was updated.
     * @property indexOnWatchlistsScreen The index of the last updated watchlist on the watchlists screen.
     */
    data class WatchlistUpdateFeedbackModel(
        val addedCnt: Int,
        val removedCnt: Int,
        val lastUpdatedWatchlistTitle: String,
        val indexOnWatchlistsScreen: Int
    )

    companion object

    /**
     * Insertion order is kept. Keys are repository localIds or generated "ATWVM" ids. Entries are
     * only added or overwritten, never removed, so getPageById still resolves ids from earlier tab
     * lists.
     */
    private val pagesById = LinkedHashMap<String, PersistentQuotePage>()

    private val watchlistTabsState = MutableStateFlow<List<SelectableItem>>(emptyList())
    /**
     * With no replay and a one-slot extra buffer, tryEmit does not suspend while that slot is
     * free, and an event emitted while nobody collects is dropped.
     */
    private val snackBarEvents = MutableSharedFlow<SnackBarModel>(replay = 0, extraBufferCapacity = 1)
    private val feedbackEvents = MutableSharedFlow<WatchlistUpdateFeedbackModel>(replay = 0, extraBufferCapacity = 1)
    val quotes: ArrayList<ContractDetailsBuilder> = ArrayList()
    val isReturnWithResult: Boolean

    val watchlistTabs: StateFlow<List<SelectableItem>> = watchlistTabsState
    val snackBarEventsFlow: SharedFlow<SnackBarModel> = snackBarEvents
    val feedbackEventsFlow: SharedFlow<WatchlistUpdateFeedbackModel> = feedbackEvents

    /**
     * Each call builds a validator that delegates to createWatchlist, and the validator reports
     * that method's Boolean result.
     */
    fun getNameValidator(): NameValidator = NameValidator { createWatchlist(it) }

    /**
     * Returns false only when one of the two local checks fails. Otherwise it returns true as soon
     * as the storage request starts, before that request has succeeded or failed.
     */
    private fun createWatchlist(name: String?): Boolean {
        if (name.isNullOrBlank()) {
            snackBarEvents.tryEmit(
                SnackBarModel(
                    isSuccess = false,
                    text = AndroidResources.getString(R.string.FAILED_YOUR_WATCHLIST_NAME_IS_EMPTY)
                )
            )
            return false
        }

        // Compares the name exactly, including case, against every known page name, including
        // pages created earlier in this ViewModel.
        val nameExists = pagesById.values.any { it.pageName() == name }
        if (nameExists) {
            snackBarEvents.tryEmit(
                SnackBarModel(
                    isSuccess = false,
                    text = AndroidResources.getString(R.string.PAGE_NAME_ALREADY_USED)
                )
            )
            return false

        }

        WatchlistToCcpStorageMgr.createWatchlist(name, object :
            StringCallback<Any> {
            override fun onSuccess(obj: Any?) {
                val quotePage = PersistentQuotePage(
                    QuotesModel(
                        name,
                        false,
                        QuoteManager.defaultSource)
                )
                // The key comes from the current map size. For example, with 3 entries the new
                // page gets "ATWVM3".
                val newKey = "ATWVM${pagesById.size}"
                pagesById[newKey] = quotePage
                val currentItems = watchlistTabsState.value
                // The new tab goes first and is already selected, followed by the existing tabs in
                // their old order. Assigning a new list makes collectors see the change.
                val updatedItems = ArrayList<SelectableItem>(currentItems.size + 1)

                updatedItems.add(
                    SelectableItem(
                        localId = newKey,
                        title = name,
                        isSelectable = true,
                        isSelected = true
                    )
                )

                updatedItems.addAll(currentItems)
                watchlistTabsState.value = updatedItems

                snackBarEvents.tryEmit(
                    SnackBarModel(
                        isSuccess = true,
                        text = String.format(
                            AndroidResources.getString(R.string.WATCHLIST_HAS_BEEN_ADDED_TO_YOUR_TABS_),
                            name
                        )
                    )
                )
                val qs = ServiceLocator.getSubscriptionManager().quotesSubscription()
                if (qs is QuotesSubscription) {
                    qs.setResetTimeTracker(false)
                }
            }

            // The reason string is not shown; the user always gets the name-already-used message.
            override fun onResult(reason: String) {
                snackBarEvents.tryEmit(
                    SnackBarModel(
                        isSuccess = false,
                        text = AndroidResources.getString(R.string.PAGE_NAME_ALREADY_USED)
                    )
                )
            }
        })


        return true
    }

    /**
     * Missing keys are tolerated. An absent item list gives an empty contract list, and any value
     * other than Boolean true leaves isReturnWithResult false. Each stored string is turned into
     * one ContractDetailsBuilder.
     */
    init {
        val quotePersistentItems =
            savedStateHandle.get<List<String>>("QUOTE_PERSISTENT_ITEM_STRING")
        isReturnWithResult =
            savedStateHandle.get<Any>("RETURN_WITH_RESULT_KEY") == true
        val quotes = quotePersistentItems?.map { ContractDetailsBuilder(it) } ?: emptyList()
        addQuotes(quotes)
    }
    fun getPageById(localId: String): PersistentQuotePage? = pagesById[localId]

    /**
     * Appends to quotes, then rebuilds every tab from the repository so the flags reflect the
     * combined list. The whole tab list is replaced, while pagesById only gains entries or
     * overwrites them by localId.
     */
    fun addQuotes(quotesToAdd: List<ContractDetailsBuilder>)
    {
        quotes.addAll(quotesToAdd)
        val tabsMap = buildWatchlistTabs()
        pagesById.putAll(tabsMap.entries.map { (item, page) -> item.localId to page })
        watchlistTabsState.value = tabsMap.keys.toList()
    }

    fun buildWatchlistTabs(): Map<SelectableItem, PersistentQuotePage> {
        val watchlists = QuoteManager.getRepository().quotePages()
            .filter { it.pageType == QuotePageType.WATCHLIST }
        // Counter for pages that have no localId. It lives across the whole loop, so those pages
        // get ATWVM0, ATWVM1 and so on, in repository order.
        var defaultPageIndex = 0
        return watchlists.associateTo(linkedMapOf()) { page ->
            val localId = page.localId
            val generatedId = if (!localId.isNullOrEmpty()) {
                localId
            } else {
                "ATWVM${defaultPageIndex++}"
            }
            // With exactly one contract, a tab starts selected when its page already holds that
            // contract. The tab stays selectable if the contract is already there or the page has
            // room. For example, if maxQuotes were 100, a full page of 100 without the contract
            // would not be selectable.
            val item = if (quotes.size == 1) {
                // single quote
                val alreadyIncluded = QuoteManager.matches(quotes.first(), page.quote)
                val isUnderCap = page.quote.size < QuotesModel.maxQuotes || alreadyIncluded

                SelectableItem(
                    localId = generatedId,
                    title = page.pageName(),
                    isSelectable = isUnderCap,
                    isSelected = alreadyIncluded
                )
            } else {
                // multiple quotes
                val pageQuote = page.quote
                // Counts the contracts the page lacks. For example, a page with 95 entries, a cap
                // of 100 and 3 of 5 contracts missing gives 95 + 3 = 98, so its tab is selectable;
                // tabs in this branch always start unselected. With zero contracts this branch
                // also runs, the count is 0, and only a page already over the cap is blocked.
                var toBeAddedCount = 0
                quotes.forEach { contract ->
                    if (! QuoteManager.matches(contract, pageQuote) ) {
                        toBeAddedCount++
                    }
                }
                val fitsUnderCap = page.quote.size  + toBeAddedCount <= QuotesModel.maxQuotes
                SelectableItem(
                    localId = generatedId,
                    title = page.pageName(),
                    isSelectable = fitsUnderCap,
                    isSelected = false
                )
            }
            item to page
        }
    }

    fun applySelectionChanges(
        selected: List<PersistentQuotePage>,
        unselected: List<PersistentQuotePage>
    ) {
        // Feedback waits for the storage callback. Only the selected pages go to storage; the
        // unselected ones are used just for counting afterwards.
        WatchlistToCcpStorageMgr.updateWatchlists(selected) {
            dispatchSelectionUpdate(selected, unselected)
        }
    }

    private fun dispatchSelectionUpdate(
        selectedPages: List<PersistentQuotePage>,
        deselectedPages: List<PersistentQuotePage>
    ) {
        // Posts to the UI thread, so collectors receive feedback there whichever thread the
        // storage callback runs on.
        BaseUIUtil.runOnUiThread (Runnable {
            emitSelectionFeedback(
                selectedPages,
                deselectedPages
            )
        })

    }

    private fun emitSelectionFeedback(
        selectedPages: List<PersistentQuotePage>,
        deselectedPages: List<PersistentQuotePage>
    ) {

        val clip = quotes
        var addedCnt = 0
        var removedCnt = 0
        // Pages that do not resolve, or whose index is -1, are not counted. Defaults of -1 and an
        // empty title remain only when nothing matched.
        var indexOnWatchlistsScreen = -1
        var lastUpdatedWatchlistTitle = ""

        // When several pages match, the title and index come from the last one checked. Deselected
        // pages are processed after selected ones, so a removal overrides an addition.
        selectedPages.forEach { persistentQuotePage ->
            QuoteManager.resolvePage(persistentQuotePage)?.let { quotePage ->
                val index = QuoteManager.indexOfPage(quotePage, clip)
                if (index != -1) {
                    lastUpdatedWatchlistTitle = quotePage.pageName()
                    indexOnWatchlistsScreen = index
                    addedCnt++
                }
            }
        }

        // Removals use lastIndexOfPage where additions use indexOfPage. The title here comes from
        // the unresolved page rather than the resolved one.
        deselectedPages.forEach { pq ->
            QuoteManager.resolvePage(pq)?.let { qm ->
                val index = QuoteManager.lastIndexOfPage(qm, clip)
                if (index != -1) {
                    lastUpdatedWatchlistTitle = pq.pageName()
                    indexOnWatchlistsScreen = index
                    removedCnt++
                }
            }
        }

        // Emitted after every update, even when both counts are zero.
        feedbackEvents.tryEmit(
            WatchlistUpdateFeedbackModel(
                addedCnt,
                removedCnt,
                lastUpdatedWatchlistTitle,
                indexOnWatchlistsScreen
            )
        )

    }
}
