/*
 * Shows screening criteria as tabs over a pager, with a search panel that filters them, and
 * returns the chosen criteria to the calling activity. The view model is scoped to the activity
 * and built from the fragment arguments. User input (filter text, opening or closing search, page
 * changes) goes to viewModel.actions, and each state from stateFlow is passed to render while the
 * view is resumed. One-shot fields in that state are acknowledged back to the view model before
 * they are acted on. View references are set in onViewCreatedGuarded and cleared in
 * onDestroyViewGuarded, so render may run only while the view exists.
 */
package zenralio.activity.screenersv2.criteria

import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import app.resources.AndroidResources
import app.screener.criteria.CriteriaUiState
import app.screener.criteria.ScreenerCriteriaPagerAdapter
import app.screener.criteria.ScreenerCriteriaViewModel
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.CounterBadgeTextView
import zenralio.shared.ui.TwsToolbar
import zenralio.shared.util.ResultCodes
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.json.JSONException
import utils.CustomSnackbar
import utils.KeyboardUtils
import utils.dialog.TwsLoadingDialogFragment

class ScreenerCriteriaFragment : BaseFragment<BaseSubscription>() {

    companion object {
        const val RESULT_KEY = "RESULT_KEY"
        const val PARAMS = "PARAMS"

        /**
         * The bundle becomes the fragment arguments, which onCreateGuarded passes as default state
         * to the view model factory.
         */
        fun createFragment(params: Bundle?): ScreenerCriteriaFragment = ScreenerCriteriaFragment().apply {
            arguments = params
        }
    }

    lateinit var viewModel: ScreenerCriteriaViewModel
    private var criteriaGroupTabs: TabLayout? = null
    private var criteriaListPager: ViewPager2? = null
    private var pagerAdapter: ScreenerCriteriaPagerAdapter? = null

    private var searchPanel: ViewGroup? = null
    private var etFilter: android.widget.EditText? = null
    private var ivOpenSearch: android.widget.ImageView? = null

    private var allActiveCounterBadgeTextView: CounterBadgeTextView? = null

    private var maxCriteriaCountReachedSnackbar: CustomSnackbar? = null

    /**
     * Handles the one-shot fields first, then always applies search visibility and the badge
     * count. It uses !! on view references, so it must run only between view creation and view
     * destruction.
     */
    fun render(state: CriteriaUiState) {
        state.loadingState?.let {
            // Each one-shot field is acknowledged before it is handled. Ongoing shows the saving
            // dialog and Finished dismisses it. Any other request state leaves the dialog as it
            // is.
            viewModel.actions.onLoadingHandled()
            when (it.requestState) {
                utils.RequestState.Ongoing -> TwsLoadingDialogFragment.show(
                    childFragmentManager,
                    AndroidResources.getString(R.string.SAVING)
                )

                utils.RequestState.Finished -> TwsLoadingDialogFragment.dismiss(childFragmentManager)

                else -> {}
            }
        }

        state.maxCriteriaReached?.let {
            viewModel.actions.onMaxCriteriaAcknowledged()
            // The snackbar is created in onViewCreatedGuarded, so it is non-null whenever the view
            // exists.
            maxCriteriaCountReachedSnackbar!!.show()
        }

        state.result?.let {
            viewModel.actions.onResultDelivered()
            // The selected criteria go under RESULT_KEY with the SCREENER_CRITERIA_RESULT code,
            // and the activity finishes right after, so the caller receives them as the activity
            // result.
            requireActivity().setResult(
                ResultCodes.SCREENER_CRITERIA_RESULT,
                Intent().apply {
                    putExtra(RESULT_KEY, it.selectedCriteria)
                }
            )
            requireActivity().finish()
        }

        // INVISIBLE rather than GONE keeps the open icon and the tabs in the layout while search
        // is open, so the surrounding layout does not shift.
        searchPanel!!.visibility = if (state.isSearchOpen) View.VISIBLE else View.GONE
        ivOpenSearch!!.visibility = if (state.isSearchOpen) View.INVISIBLE else View.VISIBLE
        criteriaGroupTabs!!.visibility = if (state.isSearchOpen) View.INVISIBLE else View.VISIBLE
        // The badge is the counter in the custom view of the tab at selectedGroup.index, assigned
        // by the tab configuration strategy.
        allActiveCounterBadgeTextView!!.text = state.activeCount.toString()

        // Clearing the text fires afterTextChanged, which sends an empty filter to
        // onFilterChanged. The reveal listener then runs on the panel's next layout.
        if (state.searchReset != null) {
            viewModel.actions.onSearchReset()
            etFilter!!.setText("")
            searchPanel!!.addOnLayoutChangeListener(searchPanelRevealLayoutChangeListener)
        }
    }

    // Reveals the search panel from left to right once it has been laid out
    private val searchPanelRevealLayoutChangeListener: View.OnLayoutChangeListener = View.OnLayoutChangeListener { v,
                                                                                      left,
                                                                                      top,
                                                                                      right,
                                                                                      bottom,
                                                                                      oldLeft,
                                                                                      oldTop,
                                                                                      oldRight,
                                                                                      oldBottom ->
        v.removeOnLayoutChangeListener(searchPanelRevealLayoutChangeListener)
        // The panel starts clipped to zero width, then the clip's right edge animates out to the
        // full width over 200 ms. For a width of 1080, the right edge goes from 0 to 1080. The
        // listener removes itself first, so each reset animates only once.
        v.clipBounds = Rect(0, 0, 0, v.height)
        ObjectAnimator.ofObject(
            searchPanel!!,
            "clipBounds",
            RectEvaluator(),
            Rect(0, 0, v.width, v.height),
        ).apply {
            duration = 200L
            start()
        }
    }

    /**
     * The fragment uses no subscription.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription =
        BaseSubscription.NULL_SUBSCRIPTION

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Because the view model is keyed to the activity, it outlives this fragment's view and
        // survives view recreation.
        viewModel = ViewModelProvider(
            requireActivity(),
            SavedStateViewModelFactory(
                requireActivity().application,
                requireActivity(),
                arguments
            )
        )[ScreenerCriteriaViewModel::class.java]
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_screener_criteria,
        parent,
        false
    )

    /**
     * Collection in repeatOnLifecycle stops with the view lifecycle, so render never reaches these
     * cleared references.
     */
    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()

        criteriaGroupTabs = null
        criteriaListPager = null
        pagerAdapter = null
        etFilter = null
        searchPanel = null
        ivOpenSearch = null
        allActiveCounterBadgeTextView = null
        maxCriteriaCountReachedSnackbar = null
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val activity = requireActivity()

        activity.title = viewModel.actions.screenConfig.title

        criteriaGroupTabs = view.requireViewById(R.id.criteriaGroupTabs)
        criteriaListPager = view.requireViewById(R.id.criteriaListPager)
        // Swiping is disabled, so pages change only through tab taps or setCurrentItem.
        criteriaListPager!!.isUserInputEnabled = false

        searchPanel = view.requireViewById(R.id.searchPanel)
        ivOpenSearch = view.requireViewById(R.id.ivOpenSearch)
        etFilter = view.requireViewById<android.widget.EditText>(R.id.etFilter)
        etFilter!!.hint = AndroidResources.getString(R.string.SEARCH_CRITERIA)

        // Returning false leaves the default editor-action handling in place. Only the search
        // action also hides the keyboard.
        etFilter!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                KeyboardUtils.hideKeyboard(this.activity)
            false
        }
        // Every edit sends the whole current text as the filter.
        etFilter!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.actions.onFilterChanged(s.toString())
            }
        })

        // The message fills its count with 10, and the snackbar is anchored to the tab row.
        maxCriteriaCountReachedSnackbar = CustomSnackbar(
            "max_criteria_reached_snackbar",
            this,
            criteriaGroupTabs!!,
            AndroidResources.getFormattedString(
                R.string.CANNOT_SELECT_MORE_THAN_X_CRITERIA,
                10
            )
        )

        view.requireViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            KeyboardUtils.hideKeyboard(this.activity)
        }

        // The toolbar is looked up in the activity. If it is absent, no tap handler is set on it.
        this.activity?.findViewById<TwsToolbar>(R.id.twsToolbar0)?.let {
            it.setOnClickListener { KeyboardUtils.hideKeyboard(this.activity) }
        }
        view.setOnClickListener { KeyboardUtils.hideKeyboard(this.activity) }
        view.requireViewById<ImageView>(R.id.ivCloseSearch).setOnClickListener {
            KeyboardUtils.hideKeyboard(this.activity)
            viewModel.actions.onSearchClosed()
        }
        ivOpenSearch!!.setOnClickListener {
            viewModel.actions.onSearchOpened()
        }

        // The same list feeds the adapter and the tab titles, so tab position pos matches page
        // position pos.
        val tabNameList = viewModel.actions.selectedGroup.groupNames

        pagerAdapter = ScreenerCriteriaPagerAdapter(this, tabNameList)
        criteriaListPager!!.adapter = pagerAdapter

        val layoutInflater: LayoutInflater = LayoutInflater.from(view.context)
        val tabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy { tab, pos ->
            val root = layoutInflater.inflate(
                R.layout.tws_tab_item,
                tab.view,
                false
            )
            tab.customView = root
            // Only the tab at selectedGroup.index keeps its counter reference. The counters in the
            // other tabs are never updated.
            if (pos == viewModel.actions.selectedGroup.index) {
                allActiveCounterBadgeTextView = root.findViewById(R.id.counter)
            }

            tab.text = tabNameList[pos]
        }
        // Attaching runs the strategy once for each page, so the badge reference is set before
        // collection starts at RESUMED.
        TabLayoutMediator(criteriaGroupTabs!!, criteriaListPager!!, tabConfigurationStrategy).attach()

        // The saved page is restored first. The callback registered next sends each later selected
        // position to onPageSelected.
        criteriaListPager!!.setCurrentItem(viewModel.actions.selectedPageIndex)
        criteriaListPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.actions.onPageSelected(position)
            }
        })

        // States are collected only while the view is at least RESUMED. Collection stops when the
        // view pauses and starts again when it resumes.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.actions.stateFlow.collect { state -> render(state) }
            }
        }
    }
}
