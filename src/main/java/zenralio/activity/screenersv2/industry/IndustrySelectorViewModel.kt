/*
 * Holds the state of the industry selector screen. At creation it turns the predefined sector and
 * industry metadata into one group per sector (header, chip list, divider), keyed by a random
 * group id. It publishes these groups flattened into a StateFlow view state. The adapter's
 * listener callbacks replace items in those groups with modified copies and publish the whole list
 * again. At most one sector or industry is selected at a time: it is tracked in selectedIndustry,
 * cleared through clearSelection before a new one is set, and turned into a ScreenerCriteriaResult
 * by getSelection.
 */
package zenralio.activity.screenersv2.industry

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import screener.industry.ScreenerCriteriaResult
import screener.industry.ScreenerIndustrySelectorGroup
import screener.industry.ScreenerIndustrySelectorViewState
import selvetro.SelvetroManager

internal class IndustrySelectorViewModel(savedStateHandle: SavedStateHandle) : ViewModel(),
    IndustryAdapter.IndustrySelectionListener {
    private var selectedIndustry: SelectedIndustry? = null
    /**
     * mutableMapOf is a LinkedHashMap, so it keeps insertion order and the flattened list follows
     * the metadata's sector order.
     */
    private val entries = mutableMapOf<String, ScreenerIndustrySelectorGroup>()
    /**
     * This filter code is read once from the metadata and reported with every selection.
     */
    private val sectorFilterCode: String

    private val uiState: MutableStateFlow<ScreenerIndustrySelectorViewState>

    init {
        // This value is absent when nothing is preselected, while showResetButton has no default
        // and the constructor throws if it is missing.
        val selectedFilterValue = savedStateHandle.get<String>(SELECTED_FILTER_VALUE)
        val showResetButton =
            savedStateHandle.get<Boolean>(SHOW_RESET_BUTTON) ?: throw IllegalArgumentException(
                "Show reset button param must be provided",
            )

        val predefinedScreenerMetadata =
            SelvetroManager.instance.getPredefinedSelvetroMetadata(SelvetroManager.plainKey)
        sectorFilterCode = predefinedScreenerMetadata.sectorFilterCode()

        // Every group starts expanded; only isSectorSelected differs, and only for the sector
        // whose value equals the preselected filter value.
        for (sector in predefinedScreenerMetadata.sectors()) {
            val groupId = UUID.randomUUID().toString()
            var sectorItem: SectorItem
            var industryListItem: IndustryListItem
            var dividerItem: DividerItem
            if (sector.value() == selectedFilterValue) {
                selectedIndustry =
                    SelectedIndustry(groupId, sector.value())
                sectorItem =
                    SectorItem(
                        sector.value(),
                        groupId,
                        sector.value(),
                        sector.name(),
                        isOpened = true,
                        isSectorSelected = true,
                    )
            } else {
                sectorItem =
                    SectorItem(
                        sector.value(),
                        groupId,
                        sector.value(),
                        sector.name(),
                        isOpened = true,
                        isSectorSelected = false,
                    )
            }
            // Constructor arguments are evaluated before map runs, so the first IndustryListItem
            // gets null here; the matching industry is recorded inside map, and the item is
            // rebuilt below with it.
            var industryListSelectedIndustryCode: String? = null
            industryListItem =
                IndustryListItem(
                    UUID.randomUUID().toString(),
                    groupId,
                    industryListSelectedIndustryCode,
                    sector.industries().map {
                        if (it.value() == selectedFilterValue) {
                            industryListSelectedIndustryCode = it.value()
                            // An industry match replaces any sector match, and a match in a later
                            // sector replaces an earlier one.
                            selectedIndustry = SelectedIndustry(groupId, it.value())
                        }
                        IndustryListItem.Industry(
                            it.name(),
                            it.value(),
                        )
                    },
                )
            dividerItem = DividerItem(UUID.randomUUID().toString())
            // The rebuilt item keeps the same id and industries and now carries the selected code
            // found while mapping.
            industryListItem =
                IndustryListItem(
                    industryListItem.id,
                    groupId,
                    industryListSelectedIndustryCode,
                    industryListItem.industryList,
                )
            entries[groupId] =
                ScreenerIndustrySelectorGroup(
                    groupId,
                    sectorItem,
                    industryListItem,
                    dividerItem,
                )
        }
        val list = buildItems()
        uiState = MutableStateFlow(
            ScreenerIndustrySelectorViewState(
                showResetButton,
                list
            )
        )
    }

    private fun buildItems(): MutableList<IScreenerIndustryItem> = mutableListOf<IScreenerIndustryItem>().apply {
        // The flag passed to toList is false only for the last group: with 3 groups, indexes 0 and
        // 1 get true and index 2 gets false.
        entries.values.forEachIndexed { index, group -> addAll(group.toList(index != entries.size - 1)) }
    }

    override fun onSectorToggled(groupId: String) {
        // The group id must be one created in init; an unknown id throws on !!.
        val group = entries[groupId]!!
        val expanded = !group.sectorItem.isOpened
        group.sectorItem = group.sectorItem.copy(isOpened = expanded)
        // Each change publishes a freshly built list, so observers receive the whole selector
        // again.
        uiState.value = uiState.value.copy(list = buildItems())
    }

    override fun onSectorSelected(groupId: String, sectorFilterValue: String) {
        // The previous selection, sector or industry, is undone first so that only one stays
        // marked.
        clearSelection()
        selectedIndustry = SelectedIndustry(groupId, sectorFilterValue)
        val selectedEntry = entries[groupId]!!
        selectedEntry.sectorItem = selectedEntry.sectorItem.copy(isSectorSelected = true)
        uiState.value = uiState.value.copy(list = buildItems())
    }

    override fun onIndustrySelected(
        groupId: String,
        industryFilterValue: String
    ) {
        // Tapping the already selected industry again changes nothing; only the filter value is
        // compared, not the group.
        if (industryFilterValue == selectedIndustry?.filterValue) return
        clearSelection()
        selectedIndustry =
            SelectedIndustry(groupId, industryFilterValue)
        val selectedEntry = entries[groupId]!!
        selectedEntry.industryListItem = selectedEntry.industryListItem.copy(
            selectedIndustryFilterValue = industryFilterValue
        )
        uiState.value = uiState.value.copy(list = buildItems())
    }

    fun clearSelection() {
        // Does nothing when no selection is tracked.
        selectedIndustry?.run {
            with(entries[groupId]!!) {
                // A selected sector is unmarked; otherwise the industry list's selected value is
                // cleared if it still equals the tracked value.
                if (sectorItem.isSectorSelected) {
                    sectorItem = sectorItem.copy(isSectorSelected = false)
                } else if (industryListItem.selectedIndustryFilterValue == this@run.filterValue) {
                    industryListItem =
                        industryListItem.copy(selectedIndustryFilterValue = null)
                }
                selectedIndustry = null
            }
        }
    }

    /**
     * Returns the current snapshot, while getUiStateFlow exposes the same state read-only so it
     * can be observed.
     */
    fun getUiState(): ScreenerIndustrySelectorViewState {
        return uiState.value
    }

    fun getUiStateFlow(): kotlinx.coroutines.flow.StateFlow<ScreenerIndustrySelectorViewState> {
        return uiState
    }

    /**
     * Returns null when nothing is selected.
     */
    fun getSelection(): ScreenerCriteriaResult? {
        selectedIndustry?.run {
            val selectedEntry = entries[groupId]!!
            val value = filterValue
            // The display name is the sector label for a sector choice; for an industry choice it
            // is the name of the industry with the selected filter value, which must exist in that
            // group's list or !! throws.
            return ScreenerCriteriaResult(
                sectorFilterCode,
                value,
                if (!selectedEntry.sectorItem.isSectorSelected) selectedEntry.industryListItem.industryList.firstOrNull { it.filterValue == value }!!.name
                else selectedEntry.sectorItem.label
            )
        }
        return null
    }

    /**
     * Holds the group and filter value of the one current choice, which may be a sector or an
     * industry.
     */
    private data class SelectedIndustry(val groupId: String, val filterValue: String)

    companion object {
        /**
         * These are the keys read from the SavedStateHandle at creation.
         */
        private const val SELECTED_FILTER_VALUE = "SELECTED_FILTER_VALUE"
        private const val SHOW_RESET_BUTTON = "SHOW_RESET_BUTTON"
    }
}
