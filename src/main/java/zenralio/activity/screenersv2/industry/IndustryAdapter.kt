/*
 * Shows the industry selector as a RecyclerView list with three kinds of row: a sector header with
 * a radio button and a rotating arrow, a chip group of that sector's industries, and a divider.
 * getItemViewType gives each item's type id to onCreateViewHolder, and binding casts the item to
 * the matching holder. Apart from a tapped chip checking itself, the holders change nothing on
 * their own: each tap goes to IndustrySelectionListener, and what is shown changes only when a new
 * list is submitted and bound.
 */
package zenralio.activity.screenersv2.industry

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import zenralio.app.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.resources.AndroidResources
import utils.ViewInflater

internal class IndustryAdapter(
    recyclerView: RecyclerView,
    private val listener: IndustrySelectionListener,
) : ListAdapter<IScreenerIndustryItem, IndustryAdapter.BaseViewHolder>(IndustryItemDiff) {
    /**
     * Turning off change animations makes a changed row rebind in its existing holder instead of
     * being cross-faded with a second one, which lets SectorViewHolder rotate the arrow already on
     * screen.
     */
    init {
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
    }

    /**
     * Used by the industry holders to inflate extra chips into their chip groups.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(recyclerView.context)

    /**
     * Receives taps, and every call carries the group id of the sector the tapped row belongs to.
     */
    interface IndustrySelectionListener {
        fun onSectorToggled(groupId: String)

        fun onSectorSelected(
            groupId: String,
            sectorFilterValue: String,
        )

        fun onIndustrySelected(
            groupId: String,
            industryFilterValue: String,
        )
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
    ) {
        bindHolder(holder, position)
    }

    /**
     * RecyclerView calls this overload for every bind, with an empty payload list for a full
     * rebind, so all row content is set through bindHolderWithPayloads.
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        bindHolderWithPayloads(holder, position, payloads)
    }

    internal fun bindHolder(
        holder: BaseViewHolder,
        position: Int,
    ) {
    }

    internal fun bindHolderWithPayloads(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Reads from currentList, the list last submitted to ListAdapter, so position must be
        // valid for that list.
        val item = currentList[position]
        when (item.itemType) {
            // The arrow animates only when the newest payload is TOGGLE_OPENED_STATE; a full bind
            // with no payloads, or any other payload, snaps it to its final angle.
            IScreenerIndustryItem.ItemType.SECTOR ->
                (holder as SectorViewHolder).bind(
                    item as SectorItem,
                    payloads.lastOrNull() == IndustrySelectorChangePayloadType.TOGGLE_OPENED_STATE,
                )

            IScreenerIndustryItem.ItemType.INDUSTRY_LIST ->
                (holder as IndustryListViewHolder).bind(item as IndustryListItem)

            else -> {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder =
        when (viewType) {
            // These type ids match those returned by getItemViewType, and an unknown id falls back
            // to a sector holder.
            IScreenerIndustryItem.ItemType.SECTOR.id -> SectorViewHolder(parent)
            IScreenerIndustryItem.ItemType.INDUSTRY_LIST.id -> IndustryListViewHolder(parent)
            IScreenerIndustryItem.ItemType.DIVIDER.id -> DividerViewHolder(parent)
            else -> SectorViewHolder(parent)
        }

    override fun getItemViewType(position: Int): Int = currentList[position].itemType.id

    inner class IndustryListViewHolder(
        parent: ViewGroup,
    ) : BaseViewHolder(parent, R.layout.screener_industry_selector_industry_list_item) {
        private val chipGroup = itemView.findViewById<ChipGroup>(R.id.industryChipGroup)

        fun bind(industryListItem: IndustryListItem) {
            // Reuse existing chips, dropping or inflating views so there is one per industry
            val industryListItemCount = industryListItem.industryList.size
            // For example, 5 chips shown for a list of 3 industries gives 2, so children 3 and 4
            // are removed; 2 chips for 4 industries gives -2, so two chips are inflated and
            // attached.
            val diffCount = chipGroup.childCount - industryListItemCount
            if (diffCount > 0) {
                chipGroup.removeViews(industryListItemCount, diffCount)
            } else if (diffCount < 0) {
                repeat(-diffCount) {
                    inflater.inflate(
                        R.layout.scanner_filters_option,
                        chipGroup,
                        true,
                    )
                }
            }
            industryListItem.industryList.forEachIndexed { index, industry ->
                val chip = chipGroup.getChildAt(index) as Chip
                // The listener is replaced on every bind, so the callback captures this item's
                // group and this industry rather than those of a recycled row.
                chip.setOnClickListener {
                    // The chip is checked as soon as it is tapped; the next submitted list then
                    // sets every chip's checked state from selectedIndustryFilterValue.
                    chip.isChecked = true
                    listener.onIndustrySelected(
                        industryListItem.groupId,
                        industry.filterValue,
                    )
                }
                chip.text = industry.name
                chip.closeIcon = null
                // A null selected value leaves every chip unchecked.
                chip.isChecked = industry.filterValue == industryListItem.selectedIndustryFilterValue
            }
            // Taps on the row outside the chips toggle the sector group, the same action as
            // tapping the sector header.
            itemView.setOnClickListener { listener.onSectorToggled(industryListItem.groupId) }
        }
    }

    inner class SectorViewHolder(
        parent: ViewGroup,
    ) : BaseViewHolder(parent, R.layout.screener_industry_selector_sector_item) {
        private val radioButton = itemView.findViewById<RadioButton>(R.id.rbSector)
        private val arrow = itemView.findViewById<ImageView>(R.id.ivArrow)
        /**
         * The arrow's ViewPropertyAnimator is kept so the same one can be cancelled or given a new
         * target across binds.
         */
        private val arrowAnimator = arrow.animate()

        fun bind(
            sectorItem: SectorItem,
            animate: Boolean,
        ) {
            // A bind without animation cancels any running rotation first; otherwise that rotation
            // could finish after the direct set below and leave the arrow at a stale angle.
            if (!animate) {
                arrowAnimator.cancel()
            }
            radioButton.setOnClickListener { listener.onSectorSelected(sectorItem.groupId, sectorItem.filterValue) }
            itemView.setOnClickListener { listener.onSectorToggled(sectorItem.groupId) }
            radioButton.text = sectorItem.label
            radioButton.isChecked = sectorItem.isSectorSelected
            // An opened group turns the arrow to -180 degrees and a closed one to 0.
            val targetRotation = if (sectorItem.isOpened) -180f else 0f
            if (animate) {
                arrowAnimator.rotation(targetRotation)
            } else {
                arrow.rotation = targetRotation
            }
        }
    }

    inner class DividerViewHolder(
        parent: ViewGroup,
    ) : BaseViewHolder(parent, R.layout.separator_1dp) {
        init {
            // The cast assumes the inflated divider already carries layout params that support
            // margins; assigning them back afterwards makes the start-margin indent take effect.
            val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.marginStart =
                AndroidResources.getDimensionPixels(
                    R.dimen.nav_m,
                )
            itemView.layoutParams = params
        }
    }

    /**
     * Inflates the given layout against parent through ViewInflater, so subclasses only choose the
     * layout and look up their views.
     */
    inner abstract class BaseViewHolder(
        parent: ViewGroup,
        @LayoutRes layoutId: Int,
    ) : RecyclerView.ViewHolder(
            ViewInflater.inflate(parent, layoutId),
        )
}
