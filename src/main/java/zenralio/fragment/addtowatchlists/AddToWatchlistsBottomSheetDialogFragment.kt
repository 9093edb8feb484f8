/*
 * A bottom sheet where the user picks which watchlist pages one or more quotes belong to, then
 * saves that choice and reports the outcome. showDialog puts the quotes' persistent strings and a
 * return-with-result flag into the arguments, and onCreate hands those arguments to the view
 * model. onViewCreated then sets up the list, the flow collectors and the click handlers. On save,
 * the adapter's selection becomes pages to add and remove. Feedback events from the view model
 * become a message that is either shown in a snackbar or passed back as a fragment result before
 * the sheet dismisses.
 */
package zenralio.fragment.addtowatchlists

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import zenralio.activity.base.BaseActivity
import zenralio.activity.ccpcloud.NameInputFilter
import zenralio.app.R
import zenralio.shared.ui.SelectableItem
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.util.BaseUIUtil

import com.google.android.material.snackbar.Snackbar

import account.AccountSelector
import app.bridge.SubscriptionManager
import app.contracts2.ContractInfo
import kotlinx.coroutines.launch
import quotemodel.PageTracker
import contract.ContractDetailsBuilder
import quotes.QuoteManager
import app.resources.AndroidResources
import app.selectable.SelectableItemAdapter

class AddToWatchlistsBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    private lateinit var viewModel: AddToWatchlistsViewModel
    /**
     * Set only by showDialog on the instance and never stored in the arguments, so a fragment
     * recreated by the system has no anchor. When set, it is the preferred snackbar parent and
     * makes onPause dismiss the sheet.
     */
    private var anchor: View? = null

    private lateinit var content: View
    private lateinit var newWatchlistButton: View
    private lateinit var saveButton: View
    private lateinit var titleText: View
    private lateinit var divider: View
    private lateinit var adapter: SelectableItemAdapter
    private lateinit var recyclerView: RecyclerView
    override fun loggerName() = "AddToWatchlistsBottomSheetDialogFragment"

    /**
     * Only inflates the layout and caches its views. The recycler view is looked up later in
     * initRecyclerView, and the saved state is not used here.
     */
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View {
        content = inflater.inflate(R.layout.add_to_watchlist_bottom_sheet, container, false)

        newWatchlistButton = content.findViewById(R.id.new_watchlist)
        saveButton = content.findViewById(R.id.save_button)
        titleText = content.findViewById(R.id.title_textview)
        divider = content.findViewById(R.id.divider)
        return content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are passed as default args, so the view model's saved state starts with
        // the quote strings and the return-with-result flag that showDialog stored.
        val factory = SavedStateViewModelFactory(requireActivity().application, this, arguments)
        viewModel = ViewModelProvider(this, factory)[AddToWatchlistsViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is created here before collectFlows, because the first watchlistTabs
        // emission calls adapter.submitList and would hit an uninitialized lateinit otherwise.
        initRecyclerView()
        collectFlows()
        initOnClickListeners()
    }

    private fun collectFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops whenever the view drops below RESUMED and starts again on resume,
            // so the list is only updated while the sheet is in front.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.watchlistTabs.collect { tabStates ->
                    adapter.submitList(tabStates) {
                        // This runs after the diff is committed, so the save button and header
                        // match the list that is actually displayed.
                        updateViewByListItemPresence(tabStates.isEmpty())
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Unlike the tab collector, this one runs for the whole view lifecycle and is not
            // limited to the resumed state.
            viewModel.snackBarEventsFlow.collect { snackBarMessage ->
                context?.let { context ->
                    BaseUIUtil.showSnackbarWithText(
                        context,
                        content,
                        snackBarMessage.text,
                        snackBarMessage.isSuccess
                    )
                } ?: logger().err(".collectFlows Can't show snackbar. Context is absent")
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.feedbackEventsFlow.collect { event ->
                val uiMessage = if ((event.addedCnt + event.removedCnt) == 1) {
                    showUpdatedWatchlistPopup(event.addedCnt > 0, event.lastUpdatedWatchlistTitle)
                } else {
                    showUpdatedWatchlistsPopup(event.addedCnt, event.removedCnt)
                }

                QuoteManager.instance().post { postSuccessMessage(uiMessage) }
            }
        }
    }

    private fun postSuccessMessage(uiMessage: String) {
        BaseUIUtil.runWhenReady { dismissWithSuccessMessage(uiMessage) }
    }

    /**
     * Refreshes the quotes manager if one exists, then sets the fragment result only in
     * return-with-result mode. dismissAllowingStateLoss lets the dismissal happen even if the host
     * state was already saved.
     */
    private fun dismissWithSuccessMessage(uiMessage: String) {
        SubscriptionManager.getQuotesManager()?.also {
            it.refresh(true)
        }
        if (viewModel.isReturnWithResult){
            parentFragmentManager.setFragmentResult(TAG,
                bundleOf(SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY to uiMessage)
            )
        }
        dismissAllowingStateLoss()
    }

    private fun initOnClickListeners() {
        newWatchlistButton.setOnClickListener {
            openNewWatchListPopup()
        }
        saveButton.setOnClickListener {
            // Disabled so repeated taps do not submit twice. Only updateViewByListItemPresence
            // enables it again, when a non-empty tab list is emitted.
            saveButton.isEnabled = false
            updateWatchlists(adapter.currentList)
        }
    }

    private fun initRecyclerView(){
        recyclerView = content.findViewById(R.id.recycler_view)
        adapter = SelectableItemAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * A new watchlist can only be named while the current page count is below
     * PageTracker.maxNumberOfPages. Otherwise a snackbar reports the limit.
     */
    private fun openNewWatchListPopup(){
        val numPages = QuoteManager.instance().pages().size
        if (numPages < PageTracker.maxNumberOfPages) {
            AccountSelector.createInputDialog(
                R.layout.page_add_dialog,
                activity,
                103,
                AndroidResources.getString(R.string.NAME_YOUR_WATCHLIST),
                AndroidResources.getString(R.string.WATCHLIST_NAME),
                AndroidResources.getString(R.string.SAVE),
                AndroidResources.getString(R.string.SAVE),
                viewModel.getNameValidator()
            ).apply {
                // Assigning a new array replaces any filters the dialog layout already set on the
                // field.
                editText().filters = arrayOf<InputFilter>(
                    NameInputFilter(activity)
                )
                dialog().show()
            }
        } else {
            val message =
                AndroidResources.getFormattedString(R.string.MAXIMUM_NUMBER_OF_PAGES_EXCEEDED, PageTracker.maxNumberOfPages)
            context?.let { context ->
                BaseUIUtil.showSnackbarWithText(context, content, message, false)
            } ?: logger().err(".openNewWatchListPopup  Can't show snackbar. Context is absent")
        }
    }

    /**
     * The parent view is chosen in this order: the explicit anchor; otherwise, when the activity
     * holds more than one fragment, the coordinator in the first resumed fragment's view;
     * otherwise the activity's coordinator. If none is found, it falls back to
     * BaseActivity.contentView(). Nothing is shown when the fragment has no activity.
     */
    private fun showSnackBar(message: String, actionTitle: String? = null, listener: View.OnClickListener? = null) {
        activity?.let { activity_ ->
            val fragmentList = activity_.supportFragmentManager.fragments
            var anchor_: View? = anchor ?: if (fragmentList.size > 1) {
                val foregroundFragment = activity_.supportFragmentManager.fragments.firstOrNull { it.isResumed }
                foregroundFragment?.view?.findViewById<CoordinatorLayout>(R.id.coordinator)
            } else {
                activity_.findViewById<CoordinatorLayout>(R.id.coordinator)
            }
            anchor_ = anchor_ ?: (activity_ as BaseActivity).contentView()
            val snackbar = Snackbar.make(anchor_!!, message, Snackbar.LENGTH_SHORT)
            if (listener != null) {
                snackbar.setAction(actionTitle, listener)
            }
            snackbar.show()
        }
    }

    /**
     * A sheet opened with an anchor view is closed as soon as it pauses.
     */
    override fun onPause() {
        super.onPause()
        if (anchor != null) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * conversion true means the quote was added. The two-argument format (description, then
     * watchlist name) is used only for a single quote with a non-empty description. For example,
     * one quote added gives _ADDED_TO_ with its description and the title. Otherwise the
     * one-argument ADDED_TO or REMOVED_FROM format takes just the name. quotes.first() needs at
     * least one quote.
     */
    private fun showUpdatedWatchlistPopup(conversion: Boolean, watchlistName: String): String {
        val quotes = viewModel.quotes
        val description = makeDescription(quotes.first())

        val formatResId = if (quotes.size == 1 && !description.isEmpty()) {
            if (conversion) R.string._ADDED_TO_ else R.string._REMOVED_FROM_
        } else if (conversion) {
            R.string.ADDED_TO
        } else {
            R.string.REMOVED_FROM
        }

        val message = if (quotes.size == 1 && !description.isEmpty()) {
            String.format(
                AndroidResources.getString(formatResId),
                description,
                watchlistName
            )
        } else {
            String.format(AndroidResources.getString(formatResId), watchlistName)
        }
        // The message is always returned so dismissWithSuccessMessage can put it in the fragment
        // result. It is shown here only when no result is expected.
        if (!viewModel.isReturnWithResult){
            showSnackBar(message)
        }
        return message
    }

    /**
     * Builds the readable contract description from the quote's contract fields through
     * ContractInfo.formatDescription.
     */
    private fun makeDescription(quote: ContractDetailsBuilder): String {
        return ContractInfo.formatDescription(
            quote.symbol(),
            quote.secType(),
            quote.expiry(),
            quote.strike(),
            quote.right(),
            quote.multiplier(),
            quote.exchange(),
            quote.currency()
        ).toString()
    }

    /**
     * conversion is the total number of changed watchlists. For example, 2 added and 1 removed
     * with one described quote gives _UPDATED_ON_ with the description and 3. Zero changes falls
     * to the UPDATED wording with 0.
     */
    private fun showUpdatedWatchlistsPopup(numAdded: Int, numRemoved: Int): String {
        val conversion = (numAdded + numRemoved)
        val quotes = viewModel.quotes
        val description = makeDescription(quotes.first())
        val formattedText = if (quotes.size == 1 && !description.isEmpty()) {
            if (numAdded > 0 && numRemoved > 0) {
                String.format(
                    AndroidResources.getString(R.string._UPDATED_ON_),
                    description,
                    conversion
                )
            } else if (numAdded > 0) {
                String.format(
                    AndroidResources.getString(R.string._ADDED_TO_),
                    description,
                    conversion
                )
            } else if (numRemoved > 0) {
                String.format(
                    AndroidResources.getString(R.string._REMOVED_FROM_),
                    description,
                    conversion
                )
            } else {
                String.format(
                    AndroidResources.getString(R.string._UPDATED_ON_),
                    description,
                    conversion
                )
            }
        } else {
            if (numAdded > 0 && numRemoved > 0) {
                String.format(AndroidResources.getString(R.string.UPDATED), conversion)
            } else if (numAdded > 0) {
                String.format(AndroidResources.getString(R.string.ADDED_TO), conversion)
            } else if (numRemoved > 0) {
                String.format(AndroidResources.getString(R.string.REMOVED_FROM), conversion)
            } else {
                String.format(AndroidResources.getString(R.string.UPDATED), conversion)
            }
        }

        // The localized WATCHLISTS word is appended after a space to every variant.
        val message = "$formattedText ${AndroidResources.getString(R.string.WATCHLISTS)}"
        if (!viewModel.isReturnWithResult) {
            showSnackBar(message)
        }

        return message
    }

    /**
     * An empty tab list disables save and hides the title and divider. A non-empty list enables
     * and shows them again.
     */
    private fun updateViewByListItemPresence(isEmptyList: Boolean) {
        if (isEmptyList){
            saveButton.isEnabled = false
            titleText.visibility = View.GONE
            divider.visibility = View.GONE
        } else {
            saveButton.isEnabled = true
            titleText.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
        }
    }

    /**
     * Every item lands on one side: unselected items are removals and selected items are
     * additions, whether or not they changed. Items whose localId does not resolve to a page are
     * dropped by mapNotNull.
     */
    private fun updateWatchlists(list: List<SelectableItem>){
        val toRemove = list
            .filter { !it.isSelected }
            .mapNotNull { item -> viewModel.getPageById(item.localId) }

        val toAdd = list
            .filter { it.isSelected }
            .mapNotNull { item -> viewModel.getPageById(item.localId) }

        viewModel.applySelectionChanges(toAdd, toRemove)
    }

    companion object {
        // Argument key for the flag that makes the dialog hand its final message back
        // as a fragment result instead of showing it in a snackbar.
        const val RETURN_WITH_RESULT_KEY = "RETURN_WITH_RESULT_KEY"

        // Key that holds the final dismiss message in the returned fragment-result bundle.
        const val SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY = "SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY"

        /**
         * Argument key for the ArrayList of persistent strings that represent the quotes.
         */
        const val QUOTE_PERSISTENT_ITEM_STRING = "QUOTE_PERSISTENT_ITEM_STRING"

        /**
         * Serves both as the fragment tag for show and lookup and as the request key of the
         * fragment result.
         */
        const val TAG = "ADD_TO_WATCHLISTS_BOTTOM_SHEET_DIALOG_FRAGMENT"

        /**
         * Wraps one quote in a list and always turns returning a result off.
         */
        @JvmStatic
        @JvmOverloads
        fun showDialog(
            quote: ContractDetailsBuilder,
            fragmentManager: FragmentManager,
            anchor: View? = null,
        ){
            showDialog(listOf(quote), fragmentManager, anchor, false)
        }

        @JvmStatic
        @JvmOverloads
        fun showDialog(
            quotes: List<ContractDetailsBuilder>,
            fragmentManager: FragmentManager,
            anchor: View? = null,
            returnWithResultFlag: Boolean = false,
        ) {
            // If a fragment with this tag is already registered, the call does nothing, so only
            // one sheet is opened per fragment manager.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                val watchlistFragment = AddToWatchlistsBottomSheetDialogFragment()
                // Quotes are stored as persistent strings in the arguments so they survive
                // recreation. The anchor view is set directly on the instance instead.
                val persistentItems = quotes.map { it.persistentString() }
                watchlistFragment.arguments = Bundle().apply {
                    putStringArrayList(QUOTE_PERSISTENT_ITEM_STRING, ArrayList(persistentItems))
                    putBoolean(RETURN_WITH_RESULT_KEY, returnWithResultFlag)
                }
                watchlistFragment.anchor = anchor
                watchlistFragment.show(fragmentManager, TAG)
            }
        }
    }

}
