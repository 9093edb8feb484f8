/*
 * Shows industries in a selectable RecyclerView list, each row with the industry name and an icon
 * chosen from its icon name. The list is replaced whole through setItems. Positions and lookups
 * rely on Industry equality, which compares only ids, so a lookup matches any Industry with the
 * same id.
 */
package zenralio.impact.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import zenralio.app.R
import zenralio.shared.ui.SelectionAdapter

class IndustryAdapter(context: Context, layoutResourceId: Int) : SelectionAdapter(layoutResourceId, 1) {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var items: ArrayList<Industry> = ArrayList<Industry>()


    /**
     * Returns -1 when the item is not in the list, as indexOf does, and a non-Industry argument
     * fails the cast.
     */
    override fun getPositionForItem(item: Any?): Int {
        return indexOfItem(item as Industry?)
    }

    override fun getItemForPosition(position: Int): Industry {
        return items.get(position)
    }

    fun indexOfItem(item: Industry?): Int {
        return items.indexOf(item)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): IndustryViewHolder {
        val view: View = inflater.inflate(R.layout.industry_recycler_view_item, viewGroup, false)
        return IndustryAdapter.IndustryViewHolder(view, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(viewHolder as IndustryViewHolder, position)
    }

    /**
     * The base adapter binds the selection state first, and then the row text and icon are filled
     * in.
     */
    fun bindHolder(viewHolder: IndustryViewHolder, position: Int) {
        super.bindSelectionState(viewHolder, position)
        viewHolder.bind(getItemForPosition(position))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * after the next refresh.
     */
    fun setItems(industries: ArrayList<Industry>) {
        this.items = industries
        notifyDataSetChanged()
    }

    /**
     * Selects the first industry whose id equals code and stops there. If nothing matches it does
     * nothing, and a null code never matches because ids are non-null.
     */
    fun removeItemByCode(code: String?) {
        for (industry in items) {
            if (industry.getId() == code) {
                setSelectedItem(industry)
                break
            }
        }
    }

    class IndustryViewHolder(itemView: View, adapter: SelectionAdapter?) : SelectionAdapter.SelectableViewHolder(itemView, adapter) {
        private val content: View = itemView
        private val textView: TextView
        private val imageView: ImageView

        init {
            textView = itemView.findViewById(R.id.text)
            imageView = itemView.findViewById(R.id.image)
        }

        fun bind(industry: Industry) {
            textView.text = industry.getName()
            imageView.setImageResource(getIconResource(industry.getIcon()))
        }

        /**
         * Maps the icon names sent with each industry to bundled drawables; any name not listed
         * returns 0, which is not a valid resource id.
         */
        fun getIconResource(iconName: String): Int {
            when (iconName) {
                "ind_BasicMaterials" -> return R.drawable.ic_ind_basicmaterials
                "ind_ConsumerGoods" -> return R.drawable.ic_ind_consumergoods
                "ind_ConsumerServices" -> return R.drawable.ic_ind_consumerservices
                "ind_ConsumerStaples" -> return R.drawable.ic_ind_consumerstaples
                "ind_Energy" -> return R.drawable.ic_ind_energy
                "ind_Financials" -> return R.drawable.ic_ind_financials
                "ind_Healthcare" -> return R.drawable.ic_ind_healthcare
                "ind_Industrials" -> return R.drawable.ic_ind_industrials
                "ind_Infrastructure" -> return R.drawable.ic_ind_infrastructure
                "real_estate" -> return R.drawable.ic_ind_real_estate
                "ind_similar" -> return R.drawable.ic_ind_similar
                "ind_Tech" -> return R.drawable.ic_ind_tech
                "ind_Telecom" -> return R.drawable.ic_ind_telecom
                "ind_Utilities" -> return R.drawable.ic_ind_utilities
            }
            return 0
        }
    }

    /**
     * Immutable holder for one industry built from the industries reply. Equality and hashCode use
     * the id alone, so two entries with the same id and different names count as the same.
     */
    class Industry(private val id: String, private val name: String, private val icon: String) {

        fun getIcon(): String {
            return icon
        }

        fun getId(): String {
            return id
        }

        fun getName(): String {
            return name
        }

        public override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is Industry) return false
            return id == (o as Industry?)!!.id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }
    }

    companion object {
    }
}
