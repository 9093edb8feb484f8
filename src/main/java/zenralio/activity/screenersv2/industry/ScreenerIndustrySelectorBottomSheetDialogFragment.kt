/*
 * Runs a bottom sheet that lists industries in a RecyclerView and refreshes that list from the
 * view model's state flow while the view is started. The companion's show passes the selected
 * filter value and the reset flag as arguments, which reach the view model through its factory.
 * The header buttons return the outcome to the parent fragment manager under the TAG request key,
 * with the value stored in the bundle under RESULT. The adapter lives only between onViewCreated
 * and onDestroyView.
 */
package zenralio.activity.screenersv2.industry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.resources.AndroidResources
import zenralio.app.R
import zenralio.shared.ui.BottomSheetHeaderViewHolder
import zenralio.shared.ui.BottomSheetHeaderViewHolderBindParams
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import screener.industry.ScreenerIndustrySelectorViewState

class ScreenerIndustrySelectorBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    /**
     * Nullable because it exists only while a view does; render does nothing while it is null.
     */
    private var industryAdapter: IndustryAdapter? = null

    internal lateinit var viewModel: IndustrySelectorViewModel

    internal fun render(state: ScreenerIndustrySelectorViewState) {
        industryAdapter?.submitList(state.list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment arguments go to the factory as default saved state, so the values written
        // by show are available to the view model.
        viewModel =
            ViewModelProvider(
                this,
                SavedStateViewModelFactory(requireActivity().application, this, arguments)
            )[IndustrySelectorViewModel::class.java]
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.screener_industry_selector_bottom_sheet_dialog_fragment,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the adapter along with the destroyed view; onViewCreated builds a fresh one
        // next time.
        industryAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvIndustry = view.requireViewById<RecyclerView>(R.id.rvIndustry)
        // The adapter receives the view model as well as the RecyclerView.
        industryAdapter = IndustryAdapter(rvIndustry, viewModel)
        rvIndustry.adapter = industryAdapter

        val headerViewHolder =
            BottomSheetHeaderViewHolder(view.requireViewById<View>(R.id.bottom_sheet_header_view_holder))
        headerViewHolder.bind(
            BottomSheetHeaderViewHolderBindParams(
                actionButtonStartBindParams = if (viewModel.getUiState().showResetButton) {
                    BottomSheetHeaderViewHolderBindParams.ActionButtonBindParams(
                        actionButtonText = AndroidResources.getString(R.string.RESET),
                        actionButtonClickListener = {
                            parentFragmentManager.setFragmentResult(
                                TAG,
                                bundleOf(RESULT to null)
                            )
                            dismiss()
                        }
                    )
                } else {
                    null
                },
                actionButtonEndBindParams = BottomSheetHeaderViewHolderBindParams.ActionButtonBindParams(
                    actionButtonText = AndroidResources.getString(R.string.DONE),
                    actionButtonClickListener = {
                        viewModel.getSelection()?.let {
                            parentFragmentManager.setFragmentResult(
                                TAG,
                                bundleOf(RESULT to it)
                            )
                        }
                        dismiss()
                    }
                ),
                title = AndroidResources.getString(R.string.SELECT_INDUSTRY),
                titleStartMargin = AndroidResources.getDimensionPixels(R.dimen.component_gap_x2)
            )
        )

        // repeatOnLifecycle collects only while the view is at least STARTED and restarts the
        // collection each time it returns there; collectLatest cancels an unfinished render when a
        // newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getUiStateFlow().collectLatest {
                    render(it)
                }
            }
        }
    }

    companion object {

        /**
         * Serves both as the fragment tag in show and as the request key for fragment results.
         */
        const val TAG = "ScreenerIndustrySelectorBottomSheetDialogFragment"
        const val RESULT = "RESULT"

        fun show(
            fragmentManager: FragmentManager,
            selectedFilterValue: String?, showResetButton: Boolean
        ) {
            // Skips showing when a fragment with this tag is already in the manager, so repeated
            // calls do not stack sheets.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                ScreenerIndustrySelectorBottomSheetDialogFragment().apply {
                    arguments = bundleOf(
                        SELECTED_FILTER_VALUE to selectedFilterValue,
                        SHOW_RESET_BUTTON to showResetButton
                    )
                }.show(fragmentManager, TAG)
            }
        }

        /**
         * Keys for the arguments that show puts in the bundle.
         */
        const val SELECTED_FILTER_VALUE = "SELECTED_FILTER_VALUE"
        const val SHOW_RESET_BUTTON = "SHOW_RESET_BUTTON"

    }

}
