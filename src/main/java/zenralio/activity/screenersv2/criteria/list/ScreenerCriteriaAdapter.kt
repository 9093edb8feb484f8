/*
 * Renders a screener's criteria list in a RecyclerView with five row kinds: criteria toggles,
 * histogram filter panels, factor sort panels, company counts and dividers. Items arrive through
 * ListAdapter.submitList and are diffed with ScreenerCriteriaDiffCallback. getItemViewType exposes
 * each item's itemType id, onCreateViewHolder maps that id to a holder class, and bindItem casts
 * both holder and item by the same type. Holders report user actions through
 * CriteriaActionListener. The toggle holder's clicks set scrollPending, which the data observer
 * registered in init reads on later inserts to scroll the next toggle into view.
 */
package zenralio.activity.screenersv2.criteria.list

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.base.BaseActivity
import zenralio.activity.screenersv2.criteria.CompanyCountItem
import zenralio.activity.screenersv2.criteria.CriteriaSelectorViewModel
import zenralio.activity.screenersv2.criteria.FactorSortPanelItem
import zenralio.activity.screenersv2.criteria.FilterPanelItem
import zenralio.activity.screenersv2.criteria.IScreenerCriteriaItem
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaToggleItem
import zenralio.app.R
import zenralio.shared.ui.component.HistogramController
import zenralio.shared.ui.component.HistogramView
import zenralio.shared.ui.tooltip.TextTooltip
import zenralio.shared.util.BaseUIUtil
import column.WebAppColumnsDescriptorWrapper
import com.google.android.material.slider.RangeSlider
import diff.ScreenerCriteriaDiffCallback
import java.util.stream.Collectors
import app.pricechart.ChartHistory
import resources.getFormattedString
import resources.pixels
import selvetro.Filter
import strings.hasText
import utils.PrefixedLogger
import utils.inflate

/**
 * scrollOffsetProvider is read on each insert, and a null provider counts as 0. Its value is
 * subtracted from the layout manager's last visible position to get an index into currentList,
 * then added back to the chosen index to get the position passed to scrollToPosition.
 */
class ScreenerCriteriaAdapter(
    val activity: BaseActivity,
    val recyclerView: RecyclerView,
    var listener: CriteriaActionListener?,
    private val scrollOffsetProvider: (() -> Number)? = null
) : ListAdapter<IScreenerCriteriaItem, RecyclerView.ViewHolder>(ScreenerCriteriaDiffCallback) {

    /**
     * Set to true by either toggle-row click and reset only by clearItems, so once set it stays
     * true for every later insert until the list is cleared.
     */
    private var scrollPending = false
    /**
     * The hashCode suffix tells apart log lines from different adapter instances.
     */
    private val logger = PrefixedLogger("Screener.CriteriaAdapter@${hashCode()}")

    /**
     * Resolved once from the theme at construction and used as the filter icon tint when the icon
     * is not selected.
     */
    private val primaryTextTint: ColorStateList =
        ColorStateList.valueOf(
            BaseUIUtil.getCachedColor(recyclerView.context, R.attr.primary_text)
        )

    /**
     * Filter icon tint used when ScreenerCriteriaToggleItem.isFilterIconSelected is true.
     */
    private val accentTint: ColorStateList =
        ColorStateList.valueOf(
            BaseUIUtil.getCachedColor(recyclerView.context, R.attr.colorAccent)
        )

    init {
        // With change animations off, a changed item is rebound in its existing holder instead of
        // being cross-faded through a second holder.
        recyclerView.itemAnimator = FocusClearingItemAnimator().apply {
            supportsChangeAnimations = false
        }

        // After a toggle was used, scroll so that the next criteria toggle after the inserted items is visible
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Bails out when no toggle click is pending, or when the insert covers the whole
                // list, as on the first submit into an empty adapter.
                if (!scrollPending || itemCount == this@ScreenerCriteriaAdapter.itemCount) return
                val scrollOffset = scrollOffsetProvider?.invoke()?.toInt() ?: 0
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Converts a layout position to a currentList index; for example, with an offset
                // of 1 and last visible position 10, the index is 9.
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition() - scrollOffset

                // Stops if no laid-out view sits at that index or its holder has no bound adapter
                // position.
                val positionView = layoutManager.findViewByPosition(lastVisiblePosition)
                val position = (positionView?.layoutParams as? RecyclerView.LayoutParams)?.bindingAdapterPosition
                if (position == null || position == RecyclerView.NO_POSITION) {
                    return
                }
                if (lastVisiblePosition > currentList.size - 1) {
                    logger.log("Safety check prevented IndexOutOfBoundsException in ScreenerCriteriaListFragment - should not happen")
                    return
                }
                // Walks back from the last visible index down to scrollOffset and keeps the
                // nearest toggle row, falling back to the last visible index when none is found.
                // Example: offset 0, last visible 9 and toggles at 3 and 7 give 7. When
                // scrollOffset exceeds the index, the search is skipped.
                val effectiveScrollPosition = if (scrollOffset <= lastVisiblePosition) {
                    var i = lastVisiblePosition
                    var found = lastVisiblePosition
                    while (true) {
                        if (currentList[i].itemType == IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE) {
                            found = i
                            break
                        }
                        if (i == scrollOffset) break
                        i--
                    }
                    found
                } else {
                    lastVisiblePosition
                }

                // Inserts that end before that toggle do not trigger a scroll; for example, 3
                // items inserted at 2 end at 5, which is below 7, so the method returns.
                if (positionStart + itemCount < effectiveScrollPosition) {
                    return
                }

                // Finds the first toggle after the anchor. The offset is added back for the layout
                // manager, and the last row is used when no later toggle exists. Example: next
                // toggle at index 12 with offset 1 scrolls to 13.
                val nextToggleIndex = (effectiveScrollPosition + 1 until this@ScreenerCriteriaAdapter.itemCount)
                    .firstOrNull { index ->
                        currentList[index].itemType == IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE
                    }
                val scrollTarget = nextToggleIndex?.let { it + scrollOffset } ?: (this@ScreenerCriteriaAdapter.itemCount + scrollOffset - 1)

                if (scrollTarget != RecyclerView.NO_POSITION) {
                    layoutManager.scrollToPosition(scrollTarget)
                }
            }
        })
    }

    /**
     * This id is the viewType that onCreateViewHolder switches on, so both methods must use the
     * same itemType ids.
     */
    override fun getItemViewType(position: Int) = currentList[position].itemType.id

    /**
     * Resetting scrollPending keeps a later repopulation of the list from triggering the toggle
     * scroll.
     */
    fun clearItems() {
        submitList(null)
        scrollPending = false
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BaseCriteriaViewHolder
        bindItem(viewHolder, position)
    }

    /**
     * The casts rely on the holder having been created by onCreateViewHolder for this position's
     * item type. DIVIDER rows and any other type bind nothing.
     */
    fun bindItem(viewHolder: BaseCriteriaViewHolder, position: Int) {
        val data = currentList[position]
        when (data.itemType) {
            IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE -> (viewHolder as ToggleViewHolder).bindToggle(data as ScreenerCriteriaToggleItem)
            IScreenerCriteriaItem.ItemType.FILTER_PANEL -> (viewHolder as FilterPanelViewHolder).bindFilterPanel(data as FilterPanelItem)
            IScreenerCriteriaItem.ItemType.FACTOR_SORT_PANEL -> (viewHolder as FactorSortViewHolder).bindFactorSort(data as FactorSortPanelItem)
            IScreenerCriteriaItem.ItemType.COMPANY_COUNT -> (viewHolder as CompanyCountViewHolder).bindCompanyCount(data as CompanyCountItem)
            else -> {}
        }
    }

    /**
     * Unknown view types fall back to a toggle holder, which bindItem then never binds because the
     * else branch does nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCriteriaViewHolder {
        return when (viewType) {
            IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE.id -> ToggleViewHolder(parent)
            IScreenerCriteriaItem.ItemType.FILTER_PANEL.id -> FilterPanelViewHolder(parent)
            IScreenerCriteriaItem.ItemType.FACTOR_SORT_PANEL.id -> FactorSortViewHolder(parent)
            IScreenerCriteriaItem.ItemType.COMPANY_COUNT.id -> CompanyCountViewHolder(parent)
            IScreenerCriteriaItem.ItemType.DIVIDER.id -> DividerViewHolder(parent)
            else -> ToggleViewHolder(parent)
        }
    }

    /**
     * Reads annualizationFactor on every call, so each call uses the factor's current value.
     */
    private object RangeScaleFunction {
        fun scaleValue(value: Double): Double {
            val factor = CriteriaSelectorViewModel.annualizationFactor
            return value * factor
        }
    }

    inner class FilterPanelViewHolder(
        parent: ViewGroup,
    ) : BaseCriteriaViewHolder(parent, R.layout.screener_filter_panel_view_holder) {

        private val histogram: HistogramView = itemView.findViewById(R.id.histogram)
        private val rangeSlider: RangeSlider = itemView.findViewById(R.id.range_slider)
        private val fromInput: EditText = itemView.findViewById(R.id.from)
        private val toInput: EditText = itemView.findViewById(R.id.to)
        private val greaterLabel: TextView = itemView.findViewById(R.id.greater_label)
        private val toLabel: TextView = itemView.findViewById(R.id.to_label)
        private val histogramContainer: ViewGroup = itemView.findViewById(R.id.histogramContainer)
        private val noDataLabel: TextView = itemView.findViewById(R.id.tvNoData)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        private val textFieldContainer: ViewGroup =  itemView.findViewById(R.id.textFieldContainer)

        /**
         * Tapping the no-data label, shown in the error state, asks the listener to retry loading.
         */
        init {
            noDataLabel.setOnClickListener {
                listener?.onRetryRequested()
            }
        }

        /**
         * The controller owns the slider, histogram and both text inputs, and reports range edits
         * through the listener set in bindFilterPanel.
         */
        private val histogramController = HistogramController(
            rangeSlider,
            histogram,
            greaterLabel,
            fromInput,
            toLabel,
            toInput
        )

        /**
         * Notifies onFilterPanelClicked on every bind, including rebinds. It then replaces the
         * value listener so that range edits report this item's filterId, which matters when a
         * holder is reused for another filter.
         */
        fun bindFilterPanel(item: FilterPanelItem) {
            listener?.onFilterPanelClicked(item.filterId)
            histogramController.setValueChangeListener { min, max ->
                listener?.onRangeSelected(
                    item.filterId,
                    FilterPanelItem.FilterPanelValue(min, max),
                    histogramController.isLowValid,
                    histogramController.isHighValid
                )
            }

            // The slider accepts input only when a snapshot exists and is up to date.
            rangeSlider.isEnabled = item.histogramSnapshot != null && item.histogramSnapshotUpToDate

            // Loading covers two cases: no error with no snapshot yet, or an error while the
            // snapshot is stale. An error with an up-to-date snapshot shows the no-data label
            // instead, and no error with a snapshot shows neither.
            val isLoading = (!item.isError && item.histogramSnapshot == null) ||
                (item.isError && !item.histogramSnapshotUpToDate)
            progressBar.isVisible = isLoading
            noDataLabel.isVisible = item.isError && !isLoading
            histogramContainer.isVisible = item.histogramSnapshot != null
            fromInput.isVisible = item.histogramSnapshot != null
            toInput.isVisible = item.histogramSnapshot != null
            greaterLabel.isVisible = item.histogramSnapshot != null
            toLabel.isVisible = item.histogramSnapshot != null

            // Adds the nav_s bottom margin under the text fields only in the error state.
            textFieldContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = if (item.isError) R.dimen.nav_s.pixels else 0
            }

            // The histogram is drawn only when both a snapshot and a selected value exist.
            item.histogramSnapshot?.let {
                item.value?.let { value ->
                    bindHistogram(it, item.filterDefinition, value, item.allowShowingFromValueInErrorState, item.allowShowingToValueInErrorState)
                }
            }

            // Runs after any bindHistogram call and overrides it with empty bucket data and
            // infinite chart bounds. The range becomes the item's value, or fully unbounded when
            // the value is null.
            if (item.isError) {
                histogramController.setRangeMode(
                    item.filterDefinition.type == Filter.Type.RANGE,
                    item.allowShowingFromValueInErrorState,
                    item.allowShowingToValueInErrorState
                )

                histogramController.setHistogramData(
                    Float.NEGATIVE_INFINITY,
                    emptyArray(),
                    Float.POSITIVE_INFINITY,
                    true
                )
                item.value?.let { value ->
                    histogramController.setRange(value.lowerBound, value.upperBound)
                } ?: histogramController.setRange(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY)
            }
        }

        /**
         * Order matters here: the range mode is set first, then the bucket data and chart bounds,
         * and last the selected range.
         */
        private fun bindHistogram(histogramData: ChartHistory, filterDefinition: Filter.FilterDefinition, value: FilterPanelItem.FilterPanelValue,     allowShowingFromValueInErrorState: Boolean,allowShowingToValueInErrorState: Boolean) {

            histogramController.setRangeMode(
                filterDefinition.type == Filter.Type.RANGE,
                allowShowingFromValueInErrorState,
                allowShowingToValueInErrorState
            )

            var chartMin = histogramData.chartMin.toFloat()
            var chartMax = histogramData.chartMax.toFloat()

            var values = histogramData.metricValues
            // Annualized filters scale bucket values and chart bounds by the same factor while
            // leaving counts alone; for example, with a factor of 4, a chartMin of 0.5 becomes 2.
            if (filterDefinition.isAnnualized == true) {
                values = values.stream().map(RangeScaleFunction::scaleValue).collect(Collectors.toList())
                val scale = CriteriaSelectorViewModel.annualizationFactor

                chartMin *= scale.toFloat()
                chartMax *= scale.toFloat()
            }

            val counts = histogramData.counts
            val remainingCounts = histogramData.filteredCounts
            // This local shadows the histogramData parameter from here on.
            val histogramData = buildHistogramData(values, counts, remainingCounts)

            histogramController.setHistogramData(
                chartMin,
                histogramData,
                chartMax,
                false
            )

            histogramController.setRange(value.lowerBound, value.upperBound)
        }

        /**
         * Builds one [value, count, filtered count] row per bucket and truncates to the shortest
         * of the three lists; for example, sizes 5, 5 and 4 yield 4 rows.
         */
        private fun buildHistogramData(
            values: List<Number>,
            counts: List<Number>,
            removals: List<Number>
        ): Array<FloatArray> {
            val size = minOf(
                values.size,
                counts.size,
                removals.size
            )

            return Array(size) { i ->
                FloatArray(3) { j ->
                    when (j) {
                        0 -> values[i].toDouble().toFloat()          // Bucket value
                        // toInt truncates any fractional count before it is converted to a float.
                        1 -> counts[i].toInt().toFloat()    // Bucket count
                        else -> removals[i].toInt().toFloat() // Filtered bucket count
                    }
                }
            }
        }
    }

    inner class CompanyCountViewHolder(
        parent: ViewGroup,
    ) : BaseCriteriaViewHolder(parent, R.layout.screener_company_count_view_holder) {

        private val countLabel: TextView = itemView.findViewById(R.id.tvCompanyCount)

        /**
         * The count is formatted into the X_COMPANIES string resource.
         */
        fun bindCompanyCount(item: CompanyCountItem) {
            countLabel.text = R.string.X_COMPANIES.getFormattedString(item.count)
        }
    }

    inner class FactorSortViewHolder(
        parent: ViewGroup
    ) : BaseCriteriaViewHolder(parent, R.layout.screener_factor_sort_panel_view_holder) {

        private val valueBackground: View = itemView.findViewById(R.id.valueSelectorBackground)
        private val valueLabel: TextView = itemView.findViewById(R.id.tvValuesSelector)
        private val importanceBackground: View = itemView.findViewById(R.id.importanceSelectorBackground)
        private val importanceLabel: TextView = itemView.findViewById(R.id.tvImportanceSelector)
        private val importanceIcon: View = itemView.findViewById(R.id.ivImportanceSelector)

        /**
         * The importance selector and its icon are hidden while the value range is NO_PREFERENCE.
         */
        fun bindFactorSort(item: FactorSortPanelItem) {
            valueLabel.setText(item.valueRange.label)
            importanceLabel.setText(item.importance.label)

            val hasPreference = item.valueRange != FactorSortPanelItem.FactorDataValueRange.NO_PREFERENCE
            importanceBackground.isVisible = hasPreference
            importanceLabel.isVisible = hasPreference
            importanceIcon.isVisible = hasPreference

            // Each tap builds a new popup listing every entry in declaration order, with the
            // entry's id as the menu item id. fromId maps a picked item back to its entry, an
            // unmatched id is ignored, and returning true consumes the click.
            valueBackground.setOnClickListener {
                PopupMenu(itemView.context, valueBackground).apply {
                    val menu = menu
                    FactorSortPanelItem.FactorDataValueRange.entries.forEachIndexed { index, options ->
                        menu.add(0, options.id, index, options.label)
                    }
                    setOnMenuItemClickListener { menuItem ->
                        FactorSortPanelItem.FactorDataValueRange.fromId(menuItem.itemId)?.let {
                            listener?.onValueRangeChanged(item.filterId, it)
                        }

                        true
                    }
                    show()
                }
            }

            // Works like the value menu, but over FactorDataImportance, and reports through
            // onImportanceChanged.
            importanceBackground.setOnClickListener {
                PopupMenu(itemView.context, importanceBackground).apply {
                    val menu = menu
                    FactorSortPanelItem.FactorDataImportance.entries.forEachIndexed { index, options ->
                        menu.add(0, options.id, index, options.label)
                    }
                    setOnMenuItemClickListener { menuItem ->
                        FactorSortPanelItem.FactorDataImportance.fromId(menuItem.itemId)?.let {
                            listener?.onImportanceChanged(item.filterId, it)
                        }

                        true
                    }
                    show()
                }
            }
        }
    }

    inner class ToggleViewHolder(
        parent: ViewGroup
    ) : BaseCriteriaViewHolder(parent, R.layout.screener_criteria_toggle_view_holder) {

        private val labelView: TextView = itemView.requireViewById(R.id.tvLabel)
        private val filterIcon: ImageView = itemView.requireViewById(R.id.ivFilterToggle)
        private val toggleSwitch: SwitchCompat = itemView.requireViewById(R.id.swSelection)
        private val infoIcon: ImageView = itemView.requireViewById(R.id.ivInfo)

        /**
         * Both click handlers set scrollPending before calling the listener, so the flag is
         * already true when the resulting inserts reach the observer. The switch only displays
         * item.isSelected, because no change listener is attached to it here.
         */
        fun bindToggle(item: ScreenerCriteriaToggleItem) {

            itemView.setOnClickListener {
                scrollPending = true
                listener?.onCriteriaEnabled(item.filterId)
            }

            labelView.text = item.label
            filterIcon.isVisible = item.showFilterIcon
            filterIcon.imageTintList = when (item.isFilterIconSelected) {
                true -> accentTint
                else -> primaryTextTint
            }
            filterIcon.setOnClickListener {
                scrollPending = true
                listener?.onCriteriaDisabled(item.filterId)
            }
            toggleSwitch.isChecked = item.isSelected

            // The info text is looked up through the item's column id, and the icon shows only
            // when that description has text.
            val infoBody = item.hmdsColumnId?.let { hmdsColumnId ->
                WebAppColumnsDescriptorWrapper.findById(hmdsColumnId)?.description
            }
            when (infoBody.hasText) {
                true -> {
                    infoIcon.isVisible = true
                    infoIcon.setOnClickListener {
                        // A new tooltip anchored at the info icon is built on each tap.
                        val tooltip = TextTooltip(
                            activity = activity,
                            title = null,
                            body = infoBody,
                            gravity = Gravity.END or Gravity.TOP,
                            TextTooltip.HighlightMode.NONE,
                            anchorView = null,
                            showBorder = true
                        )

                        activity.showTooltip(
                            tooltip,
                            infoIcon
                        )
                    }
                }
                else -> infoIcon.isVisible = false
            }
        }
    }

    inner class DividerViewHolder(
        parent: ViewGroup,
    ) : BaseCriteriaViewHolder(parent, R.layout.separator_1dp) {
        init {
            // Insets the divider at its start edge by the criteria horizontal padding.
            itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginStart = R.dimen.screener_criteria_horizontal_padding.pixels
            }
        }
    }

    /**
     * Clears focus from rows that move vertically or are removed, then delegates to
     * DefaultItemAnimator for the animation itself.
     */
    class FocusClearingItemAnimator : DefaultItemAnimator() {
        override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
            if (fromY != toY) holder.itemView.clearFocus()
            return super.animateMove(holder, fromX, fromY, toX, toY)
        }
        override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
            holder.itemView.clearFocus()
            return super.animateRemove(holder)
        }
    }

    /**
     * Inflates the given layout into the parent. The class is inner so that subclasses can reach
     * the adapter's listener, activity, tints and scrollPending.
     */
    abstract inner class BaseCriteriaViewHolder(
        parent: ViewGroup,
        @LayoutRes layoutId: Int
    ) : RecyclerView.ViewHolder(
        parent.inflate(layoutId)
    )

    /**
     * The adapter calls every method through the nullable listener property, so while it is null,
     * clicks and range edits are dropped.
     */
    interface CriteriaActionListener {
        fun onCriteriaEnabled(criteriaId: String)
        fun onCriteriaDisabled(filterId: String)
        fun onFilterPanelClicked(filterId: String)
        fun onRangeSelected(
            filterId: String,
            value: FilterPanelItem.FilterPanelValue,
            allowShowingInErrorStateFrom: Boolean,
            allowShowingInErrorStateTo: Boolean
        )
        fun onValueRangeChanged(filterId: String, value: FactorSortPanelItem.FactorDataValueRange)
        fun onImportanceChanged(filterId: String, importance: FactorSortPanelItem.FactorDataImportance)
        fun onRetryRequested()
    }
}
