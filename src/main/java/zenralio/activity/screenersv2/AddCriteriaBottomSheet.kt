/*
 * Bottom sheet that lets the user open either the standard or the multi-sort screener criteria
 * screen. showBottomSheet packs the selector, the locations, the implicit filters as a
 * code-to-value HashMap, the initial selection and the multi-sort flag into the arguments.
 * onViewCreated reads these back and wires ScreenerOptionsHolder callbacks that launch
 * ScreenerCriteriaActivity through resultLauncher. When that activity returns CRITERIA_SELECTED
 * with extras, the extras are posted as a fragment result under TAG on the parent fragment manager
 * and the sheet dismisses itself, so callers listen for that key.
 */
package zenralio.activity.screenersv2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import app.screener.criteria.FilterStateList
import app.screener.criteria.ScreenerCriteriaArgs
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaActivity
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import zenralio.activity.screenersv2.list.subscriptionlogic.Filter
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.util.ResultCodes
import androidx.fragment.app.FragmentManager

class AddCriteriaBottomSheet : TwsBottomSheetDialogFragment() {

    /**
     * Registered as a property initializer, so it runs at construction, before the fragment is
     * created, as registerForActivityResult requires.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == ResultCodes.CRITERIA_SELECTED && result.data?.extras != null) {
                // Non-null by the check above; listeners on the parent fragment manager receive
                // the activity's extras unchanged.
                parentFragmentManager.setFragmentResult(TAG, result.data!!.extras!!)
                dismiss()
            }
        }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.screener_add_criteria_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val selector = arguments?.getString(SELECTOR_PARAM)
        // Selector, locations and implicit filters are required and throw IllegalArgumentException
        // when absent, while initialSelection may be null.
        requireNotNull(selector) { "Selector must be provided" }
        val locations = arguments?.getStringArrayList(LOCATIONS_PARAM)
        requireNotNull(locations) {"Locations must be provided"}
        // showBottomSheet stores a HashMap here; any other stored type makes the cast yield null
        // and the check below fail.
        val implicitFilters = arguments?.getSerializable(IMPLICIT_FILTERS_PARAM) as? HashMap<String, String>
        requireNotNull(implicitFilters) {"implicitFilters must be provided"}
        val initialSelection = arguments?.getParcelable<FilterStateList>(INITIAL_SELECTION_PARAM)

        // A missing multi-sort flag counts as false.
        ScreenerOptionsHolder(view.requireViewById(R.id.addCriteriaPanelViewHolder), object :
            ScreenerOptionsHolder.ScreenerOptionsListener {
            override fun onMultiSortSelected() {
                activity?.let {
                    // The multi-sort and standard launches differ only in screen type.
                    ScreenerCriteriaActivity.Companion.startForResult(
                        it, resultLauncher, ScreenerCriteriaArgs(
                            selector,
                            locations,
                            implicitFilters,
                            ScreenerCriteriaScreenType.MULTI_SORT,
                            initialSelection
                        ),
                        true
                    )
                }
            }

            override fun onStandardLearnMore() {
                LearnMoreBottomSheet.showStandardLearnMore(parentFragmentManager)
            }

            override fun onMultiSortLearnMore() {
                LearnMoreBottomSheet.showMultiSortLearnMore(parentFragmentManager)
            }

            override fun onStandardSelected() {
                activity?.let {
                    ScreenerCriteriaActivity.Companion.startForResult(
                        it, resultLauncher, ScreenerCriteriaArgs(
                            selector,
                            locations,
                            implicitFilters,
                            ScreenerCriteriaScreenType.STANDARD,
                            initialSelection
                        ),
                        true
                    )
                }
            }

            override fun onMultiSortDisclosure() {
                activity?.let {
                    // The activity reference only gates the call; when the fragment is detached,
                    // an error is logged instead.
                    ScreenerDisclosures.openLegalDisclosure()
                } ?: logger().err(".onViewCreated Can't open disclosure. Activity is missed")
            }
        }).setMultiSortEnabled(arguments?.getBoolean(SUPPORTS_MULTI_SORT_PARAM) ?: false)
    }

    companion object {
        private const val SELECTOR_PARAM = "SELECTOR_PARAM"
        private const val LOCATIONS_PARAM = "LOCATIONS_PARAM"
        private const val IMPLICIT_FILTERS_PARAM = "IMPLICIT_FILTERS_PARAM"
        private const val INITIAL_SELECTION_PARAM = "INITIAL_SELECTION_PARAM"
        private const val SUPPORTS_MULTI_SORT_PARAM = "SUPPORTS_MULTI_SORT_PARAM"
        const val TAG = "AddCriteriaBottomSheet"

        @JvmStatic
        fun showBottomSheet(
            fragmentManager: FragmentManager,
            selector: String,
            locations: List<String>,
            implicitFilters: List<Filter>,
            initialSelection: FilterStateList?,
            supportsMultiSort: Boolean
        ) {
            // If a sheet with this tag is already attached, the call does nothing, which avoids
            // stacking duplicate sheets.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                val attachmentBottomSheet = AddCriteriaBottomSheet()

                // associateBy keeps the last value for a repeated code, e.g. filters (a,1) and
                // (a,2) become {a=2}.
                attachmentBottomSheet.arguments = bundleOf(
                    Pair(SELECTOR_PARAM, selector),
                    Pair(LOCATIONS_PARAM, locations),
                    Pair(IMPLICIT_FILTERS_PARAM, HashMap(implicitFilters.associateBy({it.code}, {it.value}))),
                    Pair(INITIAL_SELECTION_PARAM, initialSelection),
                    Pair(SUPPORTS_MULTI_SORT_PARAM, supportsMultiSort)
                )
                // TAG serves as both the fragment tag checked above and the fragment result key.
                attachmentBottomSheet.show(fragmentManager, TAG)
            }
        }
    }
}
