/*
 * Hosts an editing screen whose list is drawn by a DefaultEditorScreenView built on the
 * activity-scoped view model's screener items, and whose saving is started from a shared toolbar
 * view model. Once the view exists, two coroutines collect state while the view lifecycle is at
 * least STARTED: one turns a toolbar action-button event into a save, the other passes each
 * view-model state to render. Render shows a loading dialog while saving is ongoing and closes the
 * activity when it finishes. It also shows a progress bar or a retry panel for the list request.
 * The binding and editor logic live only between view creation and onDestroyView.
 */
package zenralio.activity.screenersv2.savedscreeners.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.resources.AndroidResources
import app.zalrito.SavedZalriToViewModel
import app.zalrito.SavedZalriToViewState as ZalriToViewState
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.RequestStateActionButtonBindParams
import zenralio.shared.ui.RequestStateViewHolder
import zenralio.shared.ui.RequestStateViewHolderBindParams
import zenralio.shared.util.BaseUIUtil
import editor.DefaultEditorScreenListener
import editor.DefaultEditorScreenView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONException
import screener.list.viewmodel.ToolbarViewModel
import utils.RequestState
import utils.dialog.TwsLoadingDialogFragment

class SavedSelvetroEditFragment : BaseFragment<BaseSubscription>() {
    lateinit var viewModel: SavedZalriToViewModel
    lateinit var toolbarSharedViewModel: ToolbarViewModel
    /**
     * Set in onViewCreatedGuarded and cleared in onDestroyView, so it exists only while a view
     * does.
     */
    private var defaultEditorFragmentLogic: DefaultEditorScreenListener? = null

    private var _binding: ViewBinding? = null

    /**
     * Throws if read before onViewCreatedGuarded or after onDestroyView.
     */
    private val binding: ViewBinding
        get() = _binding
            ?: error("Binding is not initialized in SavedZalriToFragment")

    /**
     * Both view models come from the activity's provider, so other screens in the same activity
     * get the same instances.
     */
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        viewModel =
            ViewModelProvider(requireActivity()).get(SavedZalriToViewModel::class.java)
        toolbarSharedViewModel =
            ViewModelProvider(requireActivity()).get(ToolbarViewModel::class.java)
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_saved_screener_edit,
        container,
        false
    )

    override fun onDestroyView() {
        super.onDestroyView()
        // The editor logic is cleared and dropped with the view so it does not outlive the
        // RecyclerView it was given.
        defaultEditorFragmentLogic?.clearLogic()
        defaultEditorFragmentLogic = null
        _binding = null
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val progressBar = view.requireViewById<ProgressBar>(R.id.progressBar)
        val failedStateHolder = RequestStateViewHolder(view.requireViewById(R.id.failedStateHolder))
        _binding = ViewBinding(progressBar, failedStateHolder)
        // The undo lambda returns this fragment's root view on each call, rather than one stored
        // at construction.
        defaultEditorFragmentLogic = DefaultEditorScreenView(
            defaultEditorScreenViewModelLogic = viewModel.screenerItems,
            undoProviders = DefaultEditorScreenView.UndoSnackbarProviders({ view }),
            recyclerView = view.requireViewById(R.id.rvList),
        )
        with(binding) {
            // The retry button reloads the list through the view model; the panel's visibility is
            // then driven by render.
            failedStateHolder.bind(
                RequestStateViewHolderBindParams(
                    iconResId = BaseUIUtil.getThemeResourceId(requireContext(), R.attr.ic_search_refresh),
                    title = AndroidResources.getString(R.string.FAILED_TO_LOAD_MY_SELVETRO),
                    actionButtonBindParams = RequestStateActionButtonBindParams(
                        buttonTitle = AndroidResources.getString(R.string.RETRY),
                        onActionButtonClicked = {
                            viewModel.loadSelvetro()
                        }
                    )
                )
            )
        }
        // The toolbar's action button saves the edited selvetro
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts from the current state when the view
            // starts again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collectLatest {
                    if (it.actionButtonClickedEvent != null) {
                        // The event is cleared before saving so that a later emission or a
                        // restarted collection does not see it again and save twice.
                        toolbarSharedViewModel.clearActionButtonClickedEvent()
                        viewModel.saveChanges()
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest cancels an unfinished render when a newer state arrives.
                viewModel.state.collectLatest(::render)
            }
        }
    }

    fun render(state: ZalriToViewState) {
        // The event is consumed before it is handled, so a re-rendered state does not show the
        // dialog or finish the activity a second time.
        state.requestStateChangedEvent?.let { event ->
            viewModel.consumeEvent()
            when (event.requestState) {
                RequestState.Ongoing -> {
                    TwsLoadingDialogFragment.show(
                        childFragmentManager,
                        AndroidResources.getString(R.string.SAVING)
                    )
                }

                // A finished save dismisses the dialog and closes the whole host activity, not
                // just this fragment.
                RequestState.Finished -> {
                    TwsLoadingDialogFragment.dismiss(childFragmentManager)
                    requireActivity().finish()
                }

                else -> {}
            }
        }
        // This part runs on every state, with or without an event.
        with(binding) {
            // For example, an Ongoing list request shows only the progress bar, Failed shows only
            // the retry panel, and any other state hides both.
            progressBar.visibility =
                if (state.listRequestState == RequestState.Ongoing) View.VISIBLE else View.GONE
            failedStateHolder.setVisible(state.listRequestState == RequestState.Failed)
        }
    }

    companion object {
        fun newInstance(): SavedSelvetroEditFragment {
            return SavedSelvetroEditFragment()
        }
    }

    /**
     * The same null subscription is returned for every key and extra data.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any
    ): BaseSubscription {
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    /**
     * Holds the two views that render updates, looked up once in onViewCreatedGuarded.
     */
    class ViewBinding(
        val progressBar: ProgressBar,
        val failedStateHolder: RequestStateViewHolder
    )
}
