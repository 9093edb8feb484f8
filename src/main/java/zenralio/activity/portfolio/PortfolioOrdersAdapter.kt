/*
 * Adapts the live orders table for the portfolio screen. It orders rows by a user-chosen sort
 * type, filters them by a local search text and marks the filtered rows. The sort type is read
 * from persistent settings when the adapter is built and changed through updateSortType.
 * PortfolioSortingModel turns that type into one of the nested comparators and adds the field tags
 * that comparator reads. Each comparator applies its own ordering only when both records are
 * unfilled portfolio orders; otherwise, or on a tie, it falls back to the base OrderComparator.
 */
package zenralio.activity.portfolio

import android.content.Context
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.orders.OrderHelpers
import zenralio.app.R
import zenralio.shared.orders.OrderStatus
import zenralio.shared.orders.PortfolioOrdersSortType
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.ui.table.TableConfigs
import common.isEqualTo
import liveorders.LiveOrdersTable
import liveorders.OrdersTableAdapter
import sorting.OrderComparator
import sorting.SortingModel

class PortfolioOrdersAdapter(
    ctx: BaseActivityCallbacks,
    model: LiveOrdersTable,
    val listener: SearchListener,
) : liveorders.OrdersTableAdapter(ctx, model, R.layout.portfolio_order_row, TableConfigs.portfolioOrdersConfig()) {

    /**
     * Used as is for MOST_RECENT, where it keeps the base ordering. It is also the parent of the
     * other comparators, which use its helpers.
     */
    open class PortfolioRowComparator : OrderComparator() {

        /**
         * Unchecked cast that throws for any other record type, so callers only use it after
         * bothAreOrders has returned true.
         */
        protected fun toOrder(record: utils.OrderRecord) = record as liveorders.PortfolioOrder

        /**
         * Filled records and records of other types make this false, so those rows always take the
         * base comparator's order.
         */
        protected fun bothAreOrders(o1: utils.OrderRecord, o2: utils.OrderRecord) =
            !o1.isFilled && !o2.isFilled && o1 is liveorders.PortfolioOrder && o2 is liveorders.PortfolioOrder
    }

    class AlphabeticalSymbolComparator(val ascending: Boolean) : PortfolioRowComparator() {
        override fun compare(o1: utils.OrderRecord, o2: utils.OrderRecord) =
            if (bothAreOrders(o1, o2)) {
                // Swapping the operands reverses the order. For example, with ascending false,
                // "AAPL" and "MSFT" compare "MSFT" to "AAPL", which is positive, so the MSFT row
                // comes first.
                val left = if (ascending) o1 else o2
                val right = if (ascending) o2 else o1
                val leftSymbol = OrderHelpers.orderSymbol(toOrder(left))
                val rightSymbol = OrderHelpers.orderSymbol(toOrder(right))
                // String.compareTo is case-sensitive, so uppercase symbols sort before lowercase
                // ones. A tie goes to super with the original operands, so tie-breaking does not
                // depend on ascending.
                leftSymbol.compareTo(rightSymbol).let {
                    when (it) {
                        0 -> super.compare(o1, o2)
                        else -> it
                    }
                }
            } else super.compare(o1, o2)

        /**
         * Two instances are equal exactly when they sort in the same direction, and hashCode uses
         * that same flag.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as AlphabeticalSymbolComparator
            if (ascending != other.ascending) return false
            return true
        }

        override fun hashCode(): Int = ascending.hashCode()
    }

    class OrderStatusComparator : PortfolioRowComparator() {
        override fun compare(o1: utils.OrderRecord, o2: utils.OrderRecord) =
            if (bothAreOrders(o1, o2)) {
                val first = statusRank(toOrder(o1).status)
                val second = statusRank(toOrder(o2).status)

                // Equal ranks defer to the base order, and a lower rank comes first. For example,
                // SUBMITTED (0) against FILLED (1) gives -1, so the submitted order is placed
                // above.
                when (true) {
                    first.isEqualTo(second) -> super.compare(o1, o2)
                    else -> if (first > second) 1 else -1
                }
            } else super.compare(o1, o2)

        // Working orders rank first, then filled, inactive and all other statuses
        fun statusRank(status: String?) = when {
            // Statuses are matched by their id strings, and an unrecognised status string falls
            // through to rank 3.
            OrderStatus.PENDING_SUBMIT.id == status -> 0
            OrderStatus.PRE_SUBMITTED.id == status -> 0
            OrderStatus.SUBMITTED.id == status -> 0
            OrderStatus.FILLED.id == status -> 1
            OrderStatus.INACTIVE.id == status -> 2
            else -> 3
        }
    }

    /**
     * Subclasses decide only how buy and sell compare to each other; the grouping of sides is done
     * here.
     */
    abstract class SideComparator : PortfolioRowComparator() {

        override fun compare(o1: utils.OrderRecord, o2: utils.OrderRecord) =
            if (bothAreOrders(o1, o2)) {

                val leftSide: Char? = toOrder(o1).side
                val rightSide: Char? = toOrder(o2).side

                // If either side is missing, the side ordering is skipped.
                if (leftSide == null || rightSide == null) {
                    super.compare(o1, o2)
                } else {
                    val leftType = control.PositionEventType.fromCode(leftSide)
                    val rightType = control.PositionEventType.fromCode(rightSide)

                    // Buy and sell orders come before orders of any other side
                    if (leftType != rightType && (isBuyOrSell(leftType) || isBuyOrSell(rightType))) {
                        // Both orders are buy or sell but of different types, so the subclass
                        // picks which comes first.
                        if (isBuyOrSell(leftType) && isBuyOrSell(rightType)) {
                            compareSides(leftType, rightType)
                        } else {
                            // Only one of the two is a buy or sell, and that one comes first. For
                            // example, a buy against any other side gives -1.
                            if (isBuyOrSell(leftType)) -1 else 1
                        }
                    } else {
                        // Same type, or neither is a buy or sell, so the base order decides.
                        super.compare(o1, o2)
                    }
                }
            } else super.compare(o1, o2)

        /**
         * Called only with two different types that are each a buy or a sell, so implementations
         * inspect just the left one.
         */
        protected abstract fun compareSides(
            left: control.PositionEventType,
            right: control.PositionEventType
        ): Int

        private fun isBuyOrSell(type: control.PositionEventType) =
            type.isBuy || type.isSell
    }

    /**
     * A sell on the left against a buy on the right gives 1, which puts the buy row first.
     */
    class BuysSellsComparator : SideComparator() {
        override fun compareSides(left: control.PositionEventType, right: control.PositionEventType) =
            if (left.isBuy) -1 else 1
    }

    /**
     * The mirror of BuysSellsComparator, so sell rows come first.
     */
    class SellsBuysComparator : SideComparator() {
        override fun compareSides(
            left: control.PositionEventType,
            right: control.PositionEventType
        ) = if (left.isSell) -1 else 1
    }

    private var sortType: PortfolioOrdersSortType = PersistentSettings.instance.portfolioOrdersSortType()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so sortType already
     * holds the stored value when initialize() runs.
     */
    init {
        initialize()
    }

    /**
     * Returns true only when the type actually changed; in that case the cache is invalidated. The
     * new type is not written back to PersistentSettings here.
     */
    fun updateSortType(sortType: PortfolioOrdersSortType): Boolean =
        when (sortType == this.sortType) {
            true -> false
            false -> {
                this.sortType = sortType
                invalidateCache()
                true
            }
        }

    override fun applySorting() {
        // The cast holds because createSortingModel returns a PortfolioSortingModel, which extends
        // SortingState.
        sortedRows = OrderHelpers.sortRows(rows, sortingModel as OrdersTableAdapter.SortingState)
    }

    // Matches when any word of the search text starts one of the order's symbols
    private fun matchesLocalSearch(
        order: liveorders.PortfolioOrder
    ): Boolean {
        val query = listener.currentLocalSearchText()
        // An empty query matches every order, and a group that is not split also always passes.
        when (query.isEmpty()) {
            true -> return true
            false -> when (order.isGroup && !order.isSplit) {
                true -> return true
                else -> Unit
            }
        }

        val symbolsToMatch = mutableSetOf<String>().apply {
            when (order.isSplit) {
                // A split order is matched against the entries of childOrders, which must be
                // non-null here. Any other order is matched against its single symbol.
                true -> addAll(order.childOrders!!)
                false -> add(OrderHelpers.orderSymbol(order))
            }
        }

        // The text is split on single spaces, and empty words from repeated spaces are ignored.
        // Matching is a case-insensitive prefix test, so "ms aa" keeps MSFT and AAPL rows.
        return query
            .split(" ")
            .any { singleQuery ->
                singleQuery.isNotEmpty() &&
                        symbolsToMatch.isNotEmpty() &&
                        symbolsToMatch.any { symbol ->
                            symbol.startsWith(singleQuery, true)
                        }
            }
    }

    override fun isDefaultSortEnabled() = false

    override fun refreshRows(): Boolean {
        // Clearing first means a filter from an earlier search does not remain once local search
        // mode is switched off.
        setRowFilter(null)

        when (listener.isLocalSearchModeEnabled()) {
            true -> setRowFilter(java.util.function.Predicate { matchesLocalSearch(it) })
            false -> Unit
        }

        // The base refresh applies the filter. Only afterwards are the filtered rows, if any,
        // passed to markRows.
        val changed = super.refreshRows()

        filteredRows()?.apply {
            OrderHelpers.markRows(this)
        }

        return changed
    }

    override fun createSortingModel(of: android.content.Context?): SortingModel = PortfolioSortingModel(of, this)

    class PortfolioSortingModel(
        ctx: Context?,
        val adapter: PortfolioOrdersAdapter
    ) : OrdersTableAdapter.SortingState(ctx, adapter) {

        // The when has no else branch over the enum, so a new PortfolioOrdersSortType constant
        // needs a branch here.
        override fun createComparator(): OrderComparator {
            return when (adapter.sortType) {
                PortfolioOrdersSortType.MOST_RECENT -> PortfolioRowComparator()
                PortfolioOrdersSortType.ALPHABETICAL_SYMBOL -> AlphabeticalSymbolComparator(true)
                PortfolioOrdersSortType.ALPHABETICAL_SYMBOL_REVERSED -> AlphabeticalSymbolComparator(false)
                PortfolioOrdersSortType.ORDER_STATUS -> OrderStatusComparator()
                PortfolioOrdersSortType.BUYS_SELLS -> BuysSellsComparator()
                PortfolioOrdersSortType.SELLS_BUYS -> SellsBuysComparator()
            }
        }

        // Adds the fields the chosen comparator reads to the base tags: the contract fields for
        // alphabetical sorting, the status, or the side. MOST_RECENT adds nothing.
        override fun requiredTags(): Set<Any?> {
            return super.requiredTags().toMutableSet().apply {
                when (adapter.sortType) {
                    PortfolioOrdersSortType.ALPHABETICAL_SYMBOL,
                    PortfolioOrdersSortType.ALPHABETICAL_SYMBOL_REVERSED -> {
                        add(app.brarovia.FieldTags.SYMBOL.key())
                        add(app.brarovia.FieldTags.SEC_TYPE.key())
                        add(app.brarovia.FieldTags.LOCAL_SYMBOL.key())
                        add(app.brarovia.FieldTags.EXPIRY.key())
                        add(app.brarovia.FieldTags.STRIKE.key())
                        add(app.brarovia.FieldTags.RIGHT.key())
                    }
                    PortfolioOrdersSortType.ORDER_STATUS -> add(app.brarovia.FieldTags.ORDER_STATUS.key())
                    PortfolioOrdersSortType.BUYS_SELLS,
                    PortfolioOrdersSortType.SELLS_BUYS -> add(app.brarovia.FieldTags.SIDE.key())
                    else -> Unit
                }
            }
        }
    }

    /**
     * Queried on every refreshRows and every match test, so the current search state is read at
     * filter time.
     */
    interface SearchListener {
        fun isLocalSearchModeEnabled(): Boolean
        fun currentLocalSearchText(): String
    }
}
