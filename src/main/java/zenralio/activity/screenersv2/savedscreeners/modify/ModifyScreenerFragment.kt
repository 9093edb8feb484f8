/*
 * Shows an editing screen for a saved screener as one RecyclerView that joins general items and
 * criteria items, both driven by an activity-scoped ScreenerModifyViewModel. While the view is
 * started, the fragment collects the view model's UI state. Each state may carry one-shot requests
 * (dialogs, bottom sheets, navigation, save and load progress), which the fragment clears in the
 * view model and then carries out, before it submits both item lists and toggles loading and
 * empty-list visibility. Answers come back through child fragment result listeners keyed by tags,
 * and through an activity result launcher for the criteria screen, and each is handed back to the
 * view model. A shared toolbar view model supplies the action-button click, and a finished save
 * ends the hosting activity with the new screener name.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.resources.AndroidResources
import app.screener.criteria.CriteriaSnapshot
import screenerdata.UniverseChangeWarningResult
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseFragment
import zenralio.activity.screenersv2.LearnMoreBottomSheet
import zenralio.activity.screenersv2.ScreenerDisclosures
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaActivity
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType
import zenralio.activity.screenersv2.criteria.list.ScreenerCriteriaAdapter
import zenralio.activity.screenersv2.industry.ScreenerIndustrySelectorBottomSheetDialogFragment
import zenralio.activity.screenersv2.location.ScreenerLocationSelectorBottomSheetDialogFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.RequestStateViewHolder
import zenralio.shared.ui.RequestStateViewHolderBindParams
import zenralio.shared.util.ResultCodes
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import screener.industry.ScreenerCriteriaResult
import app.screener.LocationSelection
import screener.list.viewmodel.ToolbarViewModel
import utils.CustomSnackbar
import utils.RequestState
import utils.dialog.TwsDialogFragment
import utils.dialog.TwsDialogFragmentParams
import utils.dialog.TwsLoadingDialogFragment

class ModifyScreenerFragment : BaseFragment<BaseSubscription>() {

    /**
     * Assigned in onCreateGuarded; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: ScreenerModifyViewModel
    lateinit var toolbarSharedViewModel: ToolbarViewModel

    private var _binding: ModifyScreenerBinding? = null
    /**
     * Only valid between onViewCreatedGuarded and onDestroyViewGuarded; any access outside that
     * window throws with the class name in the message.
     */
    private val binding get() = _binding ?: throw IllegalStateException(
        "Binding is not initialized in " + this::class.java.simpleName
    )

    /**
     * Registered at field initialisation because the Activity Result API requires registration
     * before the fragment reaches the started state. Only results carrying
     * SCREENER_CRITERIA_RESULT with a CriteriaSnapshot under "RESULT_KEY" reach the view model;
     * any other result code or payload is dropped.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == ResultCodes.SCREENER_CRITERIA_RESULT) {
            val data = result.data
            (data?.extras?.getParcelable<Parcelable>("RESULT_KEY") as? CriteriaSnapshot)?.let {
                viewModel.onCriteriaResult(it)
            }
        }
    }

    /**
     * The fragment creates no subscription of its own and returns the shared null subscription for
     * every key.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION


    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Scoped to the activity rather than the fragment, so the instance outlives this
        // fragment's view. The factory gets the fragment arguments as its default saved state,
        // which is how newInstance arguments reach the view model.
        viewModel = ViewModelProvider(
            requireActivity(),
            SavedStateViewModelFactory(
                requireActivity().application,
                requireActivity(),
                arguments
            )
        )[ScreenerModifyViewModel::class.java]
        toolbarSharedViewModel = ViewModelProvider(requireActivity())[ToolbarViewModel::class.java]
    }

    /**
     * Only inflates the layout; views are looked up and wrapped in the binding later, in
     * onViewCreatedGuarded.
     */
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_modify_screener, container, false)

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()
        // Dropping the binding releases the views and adapters after the view is destroyed; later
        // reads of binding throw until a new view is created.
        _binding = null
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val rv = view.requireViewById<RecyclerView>(R.id.rvList)
        val modifyScreenerAdapter = ModifyScreenerAdapter(viewModel)
        val screenerCriteriaAdapter = ScreenerCriteriaAdapter(
            requireActivity() as BaseActivity,
            rv,
            viewModel.criteriaViewModel,
            {modifyScreenerAdapter.itemCount}
        )
        val failedViewHolder = RequestStateViewHolder(view.requireViewById(R.id.failedStateHolder))
        val failedToSaveSnackbar = CustomSnackbar(
            logTag = "failed_to_save_snackbar",
            owner = this,
            anchorView = view,
            text = AndroidResources.getString(R.string.FAILED_TO_SAVE_SCREENER),
            duration = 0,
        )
        val bottomPanel = view.requireViewById<View>(R.id.bottomPanel)
        val separator = view.requireViewById<View>(R.id.separator)
        val btnAddCriteria = view.requireViewById<Button>(R.id.btnAddCriteria)
        val hiddenFocusRequester = view.requireViewById<ViewGroup>(R.id.hiddenFocusRequester)
        _binding = ModifyScreenerBinding(
            rv,
            modifyScreenerAdapter,
            screenerCriteriaAdapter,
            failedViewHolder,
            failedToSaveSnackbar,
            bottomPanel,
            separator,
            btnAddCriteria,
            hiddenFocusRequester
        )
        val viewTreeObserver = view.viewTreeObserver
        // The button width is zero until the first layout pass, so this listener waits for a
        // measured width and removes itself only then, running the padding step once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (binding.btnAddCriteria.width != 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val buttonWidth = binding.btnAddCriteria.width
                    val screenWidth = view.width
                    // Centres the button's content by giving it equal side padding. For example, a
                    // 1080 px view, a 400 px button and 16 px padding on each side give (1080 -
                    // 400 - 32) / 2 = 324 px of padding on the left and right.
                    val padding = (screenWidth - buttonWidth - (view.paddingLeft + view.paddingEnd)) / 2
                    binding.btnAddCriteria.setPadding(padding, binding.btnAddCriteria.paddingTop, padding, binding.btnAddCriteria.paddingBottom)
                }
            }
        })
        btnAddCriteria.setOnClickListener {
            // When the hidden view already holds focus, the screen type is re-assigned at once.
            if (binding.hiddenFocusRequester.hasFocus()) {
                viewModel.screenerType = viewModel.screenerType
            } else {
                // Wait for focus to move away from any edited field before opening the criteria screen.
                binding.hiddenFocusRequester.apply {
                    // The one-shot listener unregisters itself before re-assigning the screen
                    // type, so later focus changes of the hidden view do not repeat it.
                    setOnFocusChangeListener { _, _ ->
                        setOnFocusChangeListener(null)
                        viewModel.screenerType = viewModel.screenerType
                    }
                    requestFocus()
                }
            }
        }

        // Starts the request-state holder with empty content; after this only its visibility
        // changes, driven by the loading flag.
        binding.failedStateViewHolder.bind(
            RequestStateViewHolderBindParams
                .createEmpty(
                    context = requireContext()
                )
        )
        // Items of the modify adapter come first in the combined list, followed by the criteria
        // items.
        val concatAdapter = ConcatAdapter(modifyScreenerAdapter, screenerCriteriaAdapter)
        rv.adapter = concatAdapter
        (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The industry result is forwarded even when it is missing or of another type, so the view
        // model receives null in that case.
        childFragmentManager.setFragmentResultListener("ScreenerIndustrySelectorBottomSheetDialogFragment", this) { _, bundle ->
            val result = bundle.getParcelable<Parcelable>("RESULT") as? ScreenerCriteriaResult
            viewModel.onIndustrySelected(result)
        }

        // Unlike the industry sheet, a missing or mistyped location result is ignored.
        childFragmentManager.setFragmentResultListener("ScreenerLocationSelectorBottomSheetDialogFragment", this) { _, bundle ->
            (bundle.getParcelable<Parcelable>("RESULT") as? LocationSelection)?.let {
                viewModel.onLocationSelected(it)
            }
        }

        // On confirmation, the selection stored in the dialog's extra bundle is re-applied with
        // askWarning set to false, so the same warning is not raised again. Any other result code
        // leaves the selection unchanged.
        childFragmentManager.setFragmentResultListener(UNIVERSE_CHANGE_WARNING_TAG, this) { _, bundle ->
            if (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == TwsDialogFragment.RESULT_CODE_OK) {
                (bundle.getBundle("EXTRA")?.getParcelable<Parcelable>(UNIVERSE_CHANGE_WARNING_EXTRA) as? UniverseChangeWarningResult)?.let {
                    viewModel.onSelectorItemSelected(
                        selected = it,
                        askWarning = false
                    )
                }
            }
        }

        // Only an OK answer clears the criteria; dismissing the dialog in any other way keeps
        // them.
        childFragmentManager.setFragmentResultListener(CLEAR_ALL_CRITERIA_WARNING_TAG, this) { _, bundle ->
            if (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == TwsDialogFragment.RESULT_CODE_OK) {
                viewModel.onCriteriaClosed(false)
            }
        }


        // The collector is cancelled when the view drops below STARTED and restarts when it
        // returns. Because of this, one-shot fields that were not cleared in the view model would
        // run again after every restart.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collect { state ->
                    /* Dispatch and mark event handled (clear), if any, first. */
                    state.clearAllCriteriaWarning?.let {
                        viewModel.clearPendingError()
                        // findOrShow is used with a fixed tag so that a dialog already on screen
                        // is reused rather than stacked.
                        TwsDialogFragment.findOrShow(
                            fragmentManager = childFragmentManager,
                            params = TwsDialogFragmentParams.createClearAllCriteriaWarning(),
                            fragmentTag = CLEAR_ALL_CRITERIA_WARNING_TAG
                        )
                    }

                    state.criteriaRequest?.let {
                        viewModel.clearPendingNavigation()
                        // Empties the criteria list and reattaches the criteria view model as the
                        // adapter's listener before the new items arrive.
                        binding.screenerCriteriaAdapter.apply {
                            clearItems()
                            listener = viewModel.criteriaViewModel
                        }
                    }

                    state.learnMoreState?.let {
                        viewModel.clearPendingDialog()

                        // The two flags select one of four outcomes. Neither flag set opens the
                        // legal disclosure if isDisclosure is true, and otherwise switches to the
                        // multi-sort type. Multi-sort only shows its learn-more sheet. Standard
                        // only switches to the standard type. Both set show the standard
                        // learn-more sheet.
                        when {
                            !it.isStandard && !it.isMultiSort -> {
                                if (it.isDisclosure) {
                                    ScreenerDisclosures.openLegalDisclosure()
                                } else {
                                    viewModel.screenerType = ScreenerCriteriaScreenType.MULTI_SORT
                                }
                            }

                            !it.isStandard && it.isMultiSort -> LearnMoreBottomSheet.showMultiSortLearnMore(childFragmentManager)

                            it.isStandard && !it.isMultiSort -> viewModel.screenerType = ScreenerCriteriaScreenType.STANDARD

                            it.isStandard && it.isMultiSort -> LearnMoreBottomSheet.showStandardLearnMore(childFragmentManager)
                        }
                    }

                    state.industrySelector?.let {
                        viewModel.clearPendingSheet()

                        ScreenerIndustrySelectorBottomSheetDialogFragment.show(
                            fragmentManager = childFragmentManager,
                            selectedFilterValue = it.value,
                            showResetButton = true
                        )
                    }

                    state.locationSelector?.let {
                        viewModel.clearPendingPicker()

                        ScreenerLocationSelectorBottomSheetDialogFragment.show(
                            fragmentManager = childFragmentManager,
                            params = it.selection,
                        )
                    }

                    state.universeChangeState?.let {
                        viewModel.clearPendingRefresh()

                        // When tryShow reports that the warning dialog was not shown, the
                        // selection is applied at once as if it had been confirmed, again without
                        // asking.
                        val shown = TwsDialogFragment.tryShow(
                            fragmentManager = childFragmentManager,
                            params = TwsDialogFragmentParams.createSuppressibleWarning(),
                            fragmentTag = UNIVERSE_CHANGE_WARNING_TAG,
                            extra = bundleOf(UNIVERSE_CHANGE_WARNING_EXTRA to it.warning)
                        )
                        if (!shown) {
                            viewModel.onSelectorItemSelected(it.warning, false)
                        }
                    }

                    state.saveState?.let {
                        viewModel.clearPendingPrompt()

                        // Only the Ongoing, Finished and Failed states change the screen; any
                        // other request state is ignored.
                        when (it.state) {
                            RequestState.Ongoing -> TwsLoadingDialogFragment.show(
                                fragmentManager = childFragmentManager,
                                loadingText = AndroidResources.getString(R.string.SAVING)
                            )

                            // A successful save returns ResultCodes.SCREENER_SAVED with the new name to the
                            // caller and closes the whole activity, not just this fragment.
                            RequestState.Finished -> requireActivity().apply {
                                setResult(
                                    ResultCodes.SCREENER_SAVED,
                                    Intent().apply {
                                        putExtra(UPDATED_SCREENER_NAME_KEY, it.screenerName)
                                    },
                                )
                                finish()
                            }

                            // The loading dialog is dismissed and a snackbar is shown, leaving the
                            // user on this screen with their edits intact.
                            RequestState.Failed -> {
                                TwsLoadingDialogFragment.dismiss(childFragmentManager)
                                binding.failedToSaveSnackbar.show()
                            }

                            else -> {}
                        }
                    }

                    state.loadState?.let {
                        viewModel.clearPendingToast()

                        // Loading reuses the loading dialog. Finished and Failed both dismiss it,
                        // and only Finished moves on.
                        when (it.state) {
                            RequestState.Ongoing -> TwsLoadingDialogFragment.show(
                                fragmentManager = childFragmentManager,
                                loadingText = AndroidResources.getString(R.string.SAVING)
                            )

                            RequestState.Failed -> {
                                TwsLoadingDialogFragment.dismiss(childFragmentManager)
                            }

                            RequestState.Finished -> {
                                TwsLoadingDialogFragment.dismiss(childFragmentManager)
                                // The criteria screen is started only when the finished state
                                // carries arguments; its answer comes back through resultLauncher.
                                it.args?.let { args ->
                                    ScreenerCriteriaActivity.startForResult(
                                        context = requireActivity(),
                                        launcher = resultLauncher,
                                        args = args,
                                        transparent = true,
                                    )
                                }
                            }

                            else -> {}
                        }
                    }


                    /* Then, submit list, update loading state. */
                    val isLoading = state.isLoading
                    // Both lists are submitted on every emission, including after the one-shot
                    // handling above, so the lists always mirror the latest state.
                    binding.modifyScreenerAdapter.submitList(
                        state.modifyItems
                    )
                    binding.screenerCriteriaAdapter.submitList(
                        state.criteriaItems
                    )

                    // While loading, the request-state holder is shown in place of the list, and
                    // the toolbar action button is hidden so no submit can start meanwhile.
                    binding.failedStateViewHolder.setVisible(isLoading)
                    binding.rvList.isVisible = !isLoading
                    toolbarSharedViewModel.setActionButtonVisible(!isLoading)

                    // The bottom panel, separator and add button appear only when at least one
                    // criterion exists; with an empty list, all three are hidden.
                    val isCriteriaListNotEmpty = state.criteriaItems.isNotEmpty()
                    binding.bottomPanel.isVisible = isCriteriaListNotEmpty
                    binding.separator.isVisible = isCriteriaListNotEmpty
                    binding.btnAddCriteria.isGone = !isCriteriaListNotEmpty
                }
            }
        }


        viewLifecycleOwner.lifecycleScope.launch {
            // Toolbar clicks are handled only while resumed. The event is cleared before the
            // submit call, so a restart of this collector cannot submit twice.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                toolbarSharedViewModel.state.collect { state ->
                    state.actionButtonClickedEvent?.let {
                        toolbarSharedViewModel.clearActionButtonClickedEvent()

                        viewModel.submitZalriTo()
                    }
                }
            }
        }
    }

    /**
     * Holds the views and adapters created in onViewCreatedGuarded for exactly the lifetime of one
     * view.
     */
    private class ModifyScreenerBinding(
        val rvList: RecyclerView,
        val modifyScreenerAdapter: ModifyScreenerAdapter,
        val screenerCriteriaAdapter: ScreenerCriteriaAdapter,
        val failedStateViewHolder: RequestStateViewHolder,
        val failedToSaveSnackbar: CustomSnackbar,
        val bottomPanel: View,
        val separator: View,
        val btnAddCriteria: Button,
        val hiddenFocusRequester: ViewGroup
    )

    companion object {
        private const val CLEAR_ALL_CRITERIA_WARNING_TAG = "CLEAR_ALL_CRITERIA_WARNING_TAG"
        /**
         * This value is a key inside the dialog's extra bundle, while the tag below names the
         * dialog fragment and its result request, so the two are read in different places.
         */
        private const val UNIVERSE_CHANGE_WARNING_EXTRA = "UNIVERSE_CHANGE_WARNING_TAG"
        private const val UNIVERSE_CHANGE_WARNING_TAG = "UNIVERSE_CHANGE_WARNING_TAG"
        /**
         * Public so that the caller can read the updated screener name from the result intent sent
         * with SCREENER_SAVED.
         */
        const val UPDATED_SCREENER_NAME_KEY = "UPDATED_SCREENER_NAME_KEY"

        /**
         * The given arguments become the fragment arguments, and from there the default state of
         * the activity-scoped view model.
         */
        fun newInstance(args: Bundle?) = ModifyScreenerFragment().apply {
            arguments = args
        }
    }
}
