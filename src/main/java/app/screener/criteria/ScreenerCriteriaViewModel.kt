package app.screener.criteria

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.StateFlow
import zenralio.activity.screenersv2.criteria.CriteriaSelectorViewModel

/**
 * The criteria screen's model, shared by the screen and its tab pages: holds the criteria
 * selector built from the screen's arguments (extra "PARAMS") and the actions of the screen.
 */
class ScreenerCriteriaViewModel(application: Application, handle: SavedStateHandle) : AndroidViewModel(application) {

    private val args: ScreenerCriteriaArgs = requireNotNull(handle.get<ScreenerCriteriaArgs>("PARAMS")) { "PARAMS must be provided" }

    internal val criteriaSelector = CriteriaSelectorViewModel(args)

    val actions = Actions()

    fun criteriaModel() = actions

    override fun onCleared() {
        criteriaSelector.dispose()
        super.onCleared()
    }

    class ScreenConfig(val title: String)

    /** The tab names and the tab that shows the active-criteria counter. */
    class SelectedGroup(val groupNames: List<String>, val index: Int)

    inner class Actions {
        val screenConfig: ScreenConfig
            get() = ScreenConfig(args.screenType.title)

        val selectedGroup: SelectedGroup
            get() = SelectedGroup(criteriaSelector.getViewState().tabNames, 0)

        val selectedPageIndex: Int
            get() = criteriaSelector.getSelectedTabIndex()

        val stateFlow: StateFlow<CriteriaUiState>
            get() = criteriaSelector.getViewStateFlow()

        fun onLoadingHandled() {
            criteriaSelector.getViewState().loadingState = null
        }

        fun onMaxCriteriaAcknowledged() = criteriaSelector.clearAlert()

        fun onResultDelivered() {
            criteriaSelector.getViewState().result = null
        }

        fun onSearchReset() {
            criteriaSelector.getViewState().loadingAction = null
        }

        fun onFilterChanged(text: String) = criteriaSelector.applyTextFilter(text)

        fun onSearchOpened() = criteriaSelector.enterSearchMode()

        fun onSearchClosed() = criteriaSelector.clearFilters()

        fun onPageSelected(position: Int) = criteriaSelector.selectTab(position)

        /** Done: waits for the pending histograms, then hands back the chosen criteria. */
        fun onDone() = criteriaSelector.startLoading()
    }
}
