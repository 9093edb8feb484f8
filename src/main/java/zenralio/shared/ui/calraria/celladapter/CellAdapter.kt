/*
 * Shows table cells of mixed kinds in a RecyclerView, with each cell's itemType id used as the
 * view type. onCreateViewHolder builds the holder class for that id, and bindCell casts both the
 * holder and the cell to the matching pair before binding. Every holder forces its row to
 * rowHeight. Colors, ticker padding and the RTL flag are read once at construction and shared by
 * all inner holders. The Listener supplies the masking state for sensitive text and receives sort
 * requests from header clicks, while ListAdapter diffs submitted lists with
 * DiffCallback.ITEM_CALLBACK.
 */
package zenralio.shared.ui.calraria.celladapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import zenralio.shared.columnchooser.ColumnIconLoader
import zenralio.shared.ui.calraria.celladapter.ITableCell.ItemType
import zenralio.shared.util.BaseUIUtil
import app.fullscreen.DiffCallback
import app.resources.ids.AttrIds
import app.resources.ids.ColorIds
import app.resources.ids.LayoutIds
import app.resources.ids.ViewIds
import app.resources.AndroidResources
import utils.ViewInflater

class CellAdapter(
    private val listener: Listener,
    context: Context,
    private val rowHeight: Int = AndroidResources.getDimensionPixels(ColorIds.tableRowHeight)
) : ListAdapter<ITableCell, CellAdapter.CellViewHolder>(DiffCallback.ITEM_CALLBACK) {

    /**
     * Theme colors are resolved once from the constructor context, so they are not re-read if the
     * theme changes while the adapter lives.
     */
    private val textColor = BaseUIUtil.getCachedColor(context, AttrIds.tableCellTextColor)
    private val backgroundColor = BaseUIUtil.getCachedColor(context, AttrIds.tableCellBackground)
    /**
     * Used only as the text cell background when the display rules ask for in-the-money coloring.
     */
    private val highlightColor = BaseUIUtil.getCachedColor(context, AttrIds.tableCellHighlightColor)
    /**
     * Applied on all four sides of ticker icons, except FROZEN, which gets zero.
     */
    private val tickerPadding = AndroidResources.getDimensionPixels(ColorIds.tickerIconPadding)
    /**
     * Read once and used only to mirror absolute LEFT and RIGHT header alignment.
     */
    private val isRtl = BaseUIUtil.isRtl()

    /**
     * The casts rely on getItemViewType and onCreateViewHolder having paired the holder with this
     * cell's itemType id. A cell whose class disagrees with its itemType throws
     * ClassCastException. Placeholder kinds need no binding, because their whole look is set when
     * the holder is created.
     */
    private fun bindCell(cellViewHolder: CellViewHolder, position: Int) {
        val cell = currentList[position]
        when (cell.itemType) {
            ItemType.DEFAULT -> {
                val tvHolder = cellViewHolder as TextViewHolder
                tvHolder.bindText(cell as DefaultTableCell)
            }

            ItemType.SYMBOL_EXCHANGE -> {
                val symbolExchangeViewHolder = cellViewHolder as SymbolExchangeViewHolder
                symbolExchangeViewHolder.bindSymbolExchange(cell as SymbolExchangeTableCell)
            }

            ItemType.HEADER -> {
                val headerViewHolder = cellViewHolder as HeaderViewHolder
                headerViewHolder.bindHeader(cell as HeaderTableCell)
            }

            ItemType.IMAGE -> {
                val imageViewHolder = cellViewHolder as ImageViewHolder
                imageViewHolder.bindImage(cell as ImageTableCell)
            }

            ItemType.TICKER -> {
                val tickerViewHolder = cellViewHolder as TickerViewHolder
                tickerViewHolder.bindTicker(cell as TickerCell)
            }

            ItemType.RANK -> {
                val rankViewHolder = cellViewHolder as RankViewHolder
                rankViewHolder.bindRank(cell as RankCell)
            }

            ItemType.PLACEHOLDER -> {
                // no-op
            }

            ItemType.HEADER_PLACEHOLDER -> {
                // no-op
            }
        }
    }

    /**
     * Maps view type ids back to holder classes, and an id matching no ItemType falls back to a
     * text holder. Both placeholder kinds share one class and differ only in the header flag.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder {
        return when (viewType) {
            ItemType.DEFAULT.id -> TextViewHolder(parent)
            ItemType.HEADER.id -> HeaderViewHolder(parent)
            ItemType.SYMBOL_EXCHANGE.id -> SymbolExchangeViewHolder(parent)
            ItemType.RANK.id -> RankViewHolder(parent)
            ItemType.IMAGE.id -> ImageViewHolder(parent)
            ItemType.TICKER.id -> TickerViewHolder(parent)
            ItemType.PLACEHOLDER.id -> PlaceholderViewHolder(parent, false)
            ItemType.HEADER_PLACEHOLDER.id -> PlaceholderViewHolder(parent, true)
            else -> TextViewHolder(parent)
        }
    }

    /**
     * Because the view type is the itemType id, RecyclerView recycles holders only among cells of
     * the same kind.
     */
    override fun getItemViewType(position: Int): Int = currentList[position].itemType.id

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) = bindCell(holder, position)

    abstract inner class CellViewHolder(parent: ViewGroup, @LayoutRes res: Int) :
        RecyclerView.ViewHolder(
            ViewInflater.inflate(parent, res)
        ) {
        // Overwrites the height from the inflated layout, so every cell row gets the same height
        // whatever its layout declares.
        init {
            itemView.layoutParams = itemView.layoutParams.apply {
                height = rowHeight
            }
        }
    }

    inner class TextViewHolder(parent: ViewGroup) : CellViewHolder(parent, LayoutIds.tableCellText) {
        private val textView: TextView = itemView.findViewById(ViewIds.cellText)

        /**
         * Cases are checked in order: no content, then masked sensitive content, then full
         * styling. Each early return resets the background, because a reused holder would
         * otherwise keep the previous cell's colors.
         */
        fun bindText(text: DefaultTableCell) {
            if (!text.hasDisplayableContent()) {
                textView.text = null
                textView.setBackgroundColor(backgroundColor)
                return
            }

            // The masking state is polled from the listener only at bind time, so toggling it has
            // no visible effect until cells are rebound.
            if (text.uiDisplayRules.isSensitive && listener.getIsMasked()) {
                textView.text = "***"
                textView.setBackgroundColor(backgroundColor)
                textView.setTextColor(textColor)
                return
            }

            // This local shadows the field and starts from the theme color. When negative
            // positions are supported, BaseUIUtil.getSignColor replaces it based on the value.
            var textColor = textColor
            if (text.uiDisplayRules.isSupportsNegativePosition) {
                textColor = BaseUIUtil.getSignColor(text.value, textView.context)
            }

            var backgroundColor = backgroundColor
            if (text.uiDisplayRules.isRenderDifferentMktDataTypes) {
                textColor = BaseUIUtil.getTrendColor(
                    text.mktDataShowMode,
                    textColor,
                    text.uiDisplayRules.isSupportHaltedColor,
                    textView.context
                )

                backgroundColor = BaseUIUtil.getRowColor(
                    text.mktDataShowMode,
                    backgroundColor,
                    text.uiDisplayRules.isSupportHaltedColor,
                    itemView.context
                )
            }

            textView.setTextColor(textColor)
            // the cell background ignores the row color, which is applied as a text span below
            textView.setBackgroundColor(
                if (text.uiDisplayRules.isNeedsInTheMoneyColoring) highlightColor else this@CellAdapter.backgroundColor
            )

            // Vertical centering is fixed, and the horizontal part comes from the display rules,
            // OR-ed into the same gravity.
            textView.gravity = Gravity.CENTER_VERTICAL or text.uiDisplayRules.horizontalAlignment

            // Pre-parsed HTML wins outright and skips pip formatting, italics and the row color
            // span.
            textView.text = text.parsedHtmlContent ?: SpannableStringBuilder().apply {
                // Pip styling needs both the rule and a non-null pricePips; otherwise the plain
                // value is wrapped for text direction.
                if (text.uiDisplayRules.isNeedsPricePipFormatting && text.pricePips != null) {
                    append(
                        BaseUIUtil.applyPipsSpanStyle(
                            text.value,
                            text.pricePips!!,
                            true
                        )
                    )
                } else {
                    append(BaseUIUtil.wrapTextForDirection(text.value))
                }

                //если есть конвертация в базовую валюту, то делаем курсивом
                if (text.uiDisplayRules.isApplyItalicsForBaseConversion && text.hasBaseValueConversion) {
                    // The span runs from 0 to the full built length, so it also covers pip-styled
                    // text.
                    setSpan(StyleSpan(Typeface.ITALIC), 0, length, 0)
                }

                // A background span is added only when the market data rules produced a row color
                // different from the adapter default.
                if (backgroundColor != this@CellAdapter.backgroundColor) {
                    setSpan(BackgroundColorSpan(backgroundColor), 0, this@apply.length, 0)
                }
            }
        }
    }

    inner class HeaderViewHolder(parent: ViewGroup) : CellViewHolder(parent, LayoutIds.tableCellHeader) {
        private val title: TextView = itemView.findViewById(ViewIds.cellText)
        private val arrowUp: ImageView = itemView.findViewById(ViewIds.sortAscendingIcon)
        private val arrowDown: ImageView = itemView.findViewById(ViewIds.sortDescendingIcon)

        fun bindHeader(header: HeaderTableCell) {
            title.text = header.value

            (title.layoutParams as ConstraintLayout.LayoutParams).apply {
                // LEFT and RIGHT are absolute, so they are swapped under RTL (LEFT gives 1f in RTL
                // and 0f otherwise). START and END map directly to 0f and 1f, and CENTER or any
                // other value centers the title at 0.5f.
                horizontalBias = when (header.uiDisplayRules.horizontalAlignment) {
                    Gravity.LEFT -> if (isRtl) {
                        1f
                    } else {
                        0f
                    }

                    Gravity.RIGHT -> if (isRtl) {
                        0f
                    } else {
                        1f
                    }

                    Gravity.START -> 0f

                    Gravity.END -> 1f
                    Gravity.CENTER -> 0.5f
                    else -> 0.5f
                }
                // Setting layoutParams back is what requests a new layout, so the changed bias is
                // applied on screen.
                title.layoutParams = this
            }

            // At most one arrow shows: up for ASCENDING and down for DESCENDING. Any other
            // direction hides both, and INVISIBLE keeps their space so the title does not shift.
            arrowUp.visibility =
                if (header.sortDirection != HeaderTableCell.HeaderTableCellSortDirection.ASCENDING) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }

            arrowDown.visibility =
                if (header.sortDirection == HeaderTableCell.HeaderTableCellSortDirection.DESCENDING) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }

            // The listener is rebound on every bind so that a recycled holder reports the id of
            // the header it currently shows.
            itemView.setOnClickListener { listener.onSortRequested(header.id) }
        }
    }

    inner class ImageViewHolder(parent: ViewGroup) : CellViewHolder(parent, LayoutIds.tableCellImage) {
        private val image: ImageView = itemView.findViewById(ViewIds.cellImage)
        private val rlImage: RelativeLayout = itemView.findViewById(ViewIds.cellImageContainer)

        /**
         * The container's gravity places the icon horizontally. The drawable is looked up by
         * serverIconId, which may be null.
         */
        fun bindImage(imageCell: ImageTableCell) {
            rlImage.gravity = imageCell.uiDisplayRules.horizontalAlignment
            image.setImageDrawable(
                ColumnIconLoader.getIconDrawable(itemView.context, imageCell.serverIconId)
            )
        }
    }

    inner class SymbolExchangeViewHolder(parent: ViewGroup) :
        CellViewHolder(parent, LayoutIds.tableCellSymbolExchange) {
        private val title: TextView = itemView.findViewById(ViewIds.symbolText)
        private val subtitle: TextView = itemView.findViewById(ViewIds.exchangeText)

        fun bindSymbolExchange(symbolExchangeCell: SymbolExchangeTableCell) {
            title.text = symbolExchangeCell.symbol
            subtitle.text = symbolExchangeCell.exchange
        }
    }

    /**
     * The background is fixed at creation from a theme attribute: the header background for header
     * placeholders, otherwise the cell background.
     */
    inner class PlaceholderViewHolder(parent: ViewGroup, isHeader: Boolean) :
        CellViewHolder(parent, LayoutIds.tableCellPlaceholder) {

        val isHeaderPlaceholder: Boolean

        init {
            isHeaderPlaceholder = isHeader

            addSelectionRipple()
        }

        /**
         * Resolves the theme attribute to a resource id first, then loads the drawable through
         * AppCompatResources.
         */
        private fun addSelectionRipple() {
            itemView.background = AppCompatResources.getDrawable(
                itemView.context,
                BaseUIUtil.getThemeResourceId(
                    itemView.context,
                    if (isHeaderPlaceholder) {
                        AttrIds.tableHeaderBackground
                    } else {
                        AttrIds.tableCellBackground
                    }
                )
            )
        }
    }

    inner class RankViewHolder(parent: ViewGroup) : CellViewHolder(parent, LayoutIds.tableCellRank) {
        private val rank: TextView = itemView.findViewById(ViewIds.rankText)

        fun bindRank(rankCell: RankCell) {
            rank.text = rankCell.rank.toString()
        }
    }

    inner class TickerViewHolder(parent: ViewGroup) : CellViewHolder(parent, LayoutIds.tableCellTicker) {
        private val ticker: ImageView = itemView.findViewById(ViewIds.cellImage)

        /**
         * A null tickerType hides the icon with GONE. Otherwise the type supplies both the
         * drawable and the tint attribute, and padding is set on every bind so reused holders
         * don't keep a previous type's padding.
         */
        fun bindTicker(tickerCell: TickerCell) {
            val type = tickerCell.tickerType

            val hasImage = type != null
            ticker.visibility = if (hasImage) View.VISIBLE else View.GONE
            if (hasImage) {
                ticker.setImageDrawable(AppCompatResources.getDrawable(ticker.context, type!!.imageResId))
                ticker.imageTintList =
                    ColorStateList.valueOf(BaseUIUtil.getCachedColor(ticker.context, type.colorAttr))

                val padding = if (tickerCell.tickerType == TickerCell.TickerType.FROZEN) 0 else tickerPadding
                ticker.setPadding(padding, padding, padding, padding)
            }
        }
    }

    /**
     * onSortRequested receives the header cell's id, and getIsMasked is consulted on every bind of
     * a sensitive text cell.
     */
    interface Listener {
        fun onSortRequested(columnId: String)
        fun getIsMasked(): Boolean
    }
}
