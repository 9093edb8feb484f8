/*
 * Shows the screener criteria of one filter group as a list, driven by a view model shared with
 * the host activity. newInstance stores the group key in the arguments. onCreateGuarded reads that
 * key and gets the activity-scoped view model. onViewCreatedGuarded builds the adapter and
 * collects the group's state flow while the view is started. Each state is submitted to the
 * adapter, and a pending scroll-to-top event is handled once the new list is applied.
 */
package zenralio.activity.screenersv2.criteria.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.base.BaseFragment
import zenralio.activity.screenersv2.criteria.CriteriaSelectorViewModel
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONException
import app.screener.criteria.ScreenerCriteriaListViewState
import app.screener.criteria.ScreenerCriteriaViewModel
import utils.PrefixedLogger

class ScreenerCriteriaListFragment : BaseFragment<BaseSubscription>() {

    /**
     * Read from the arguments in onCreateGuarded; it must be set before the group flow is
     * collected or the tab state is cleared.
     */
    lateinit var filterGroup: String

    private var rvScreenerCriteria: RecyclerView? = null
    private var screenerCriteriaAdapter: ScreenerCriteriaAdapter? = null
    lateinit var viewModel: ScreenerCriteriaViewModel
    private val logger = PrefixedLogger("ScreenerCriteriaListFragment")

    private fun render(state: ScreenerCriteriaListViewState) {
        // Scrolling happens in the submitList callback, so it runs after the new items are
        // committed rather than against the old list.
        screenerCriteriaAdapter!!.submitList(state.screenerCriteriaItemList) {
            if (state.scrollToTopEvent != null) {
                val layoutManager = rvScreenerCriteria!!.layoutManager as LinearLayoutManager
                layoutManager.scrollToPosition(0)
                viewModel.criteriaSelector.clearTabState(filterGroup)
            }
        }
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): BaseSubscription {
        // This fragment needs no subscription.
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        filterGroup =
            requireArguments().getString(ScreenerCriteriaListFragment.FILTER_GROUP_PARAM_KEY)!!
        // Scoping to the activity lets every list fragment of that activity share one view model;
        // the arguments are passed to the factory as default saved state.
        viewModel = ViewModelProvider(
            requireActivity(),
            SavedStateViewModelFactory(requireActivity().application, requireActivity(), arguments)
        )[ScreenerCriteriaViewModel::class.java]
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_screener_criteria_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no destroyed view; the collector in onViewCreatedGuarded
        // runs in the view lifecycle scope, so it is cancelled before these nulls could reach
        // render.
        rvScreenerCriteria = null
        screenerCriteriaAdapter = null
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        rvScreenerCriteria = view.requireViewById(R.id.rvScreenerCriteria)
        val activity = baseActivity
            ?: throw IllegalStateException("Activity is not found")
        screenerCriteriaAdapter =
            ScreenerCriteriaAdapter(activity, rvScreenerCriteria!!, viewModel.criteriaSelector)
        rvScreenerCriteria!!.adapter = screenerCriteriaAdapter!!
        rvScreenerCriteria!!.setHasFixedSize(true)
        // Collection restarts on each STARTED and stops below it, while collectLatest cancels a
        // render still running when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.criteriaSelector.getGroupFlow(filterGroup).collectLatest {
                    render(it)
                }
            }
        }
    }

    companion object {

        private const val FILTER_GROUP_PARAM_KEY = "FILTER_GROUP_PARAM_KEY"

        /**
         * The group key lives in the arguments, so it is restored when the fragment is recreated.
         */
        fun newInstance(filterGroup: String): ScreenerCriteriaListFragment {
            return ScreenerCriteriaListFragment().apply {
                arguments = bundleOf(
                    FILTER_GROUP_PARAM_KEY to filterGroup
                )
            }
        }
    }
}
