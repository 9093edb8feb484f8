/*
 * Turns the trades data model into table rows for a ListView and keeps them ordered. rebuildRows
 * takes a copy of the model's trades and wraps each one in a TradeRow. It then adds either an
 * empty-state row or a clarification notification row, commits the rows, resorts them and passes
 * the same copy to the fragment. The inner SortedTradesAdapter reads the adapter's current
 * sortMethod on every sort, and setSortMethod triggers a resort when the method changes.
 * Notification rows get their own view type, layout and cell, while other rows use the base table
 * adapter's defaults.
 */
package zenralio.activity.trades;

import amc.datamodel.trades.TradesDataModel;

import android.content.Context;
import android.widget.ListView;

import zenralio.app.R;
import zenralio.shared.ui.table.BaseTableAdapter;
import zenralio.shared.ui.table.NotificationColumn;
import zenralio.shared.ui.table.TableCell;
import zenralio.shared.ui.table.TableCells;
import zenralio.shared.ui.table.TableDataSource;

import clarification.ClarificationCache;

import crypto.ContractClarificationOrigin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import zenralio.shared.ui.table.TableRow;

import sorting.RowSorter;

import trades.TradeSortMethod;

import utils.ArrayUtils;
import utils.DateUtil;
import utils.Logger;

import tradedata.OrderMessageDialog;

import strings.StringUtils;

import control.PositionEventType;

public class TradesAdapter extends BaseTableAdapter
{
    /**
     * A cell with one NotificationColumn, shared by every notification row that getRowCellFor
     * returns.
     */
    public final TableCell notificationCell;
    /**
     * Null until setDataModel is called, and rebuildRows does nothing while it is null.
     */
    public TradesDataModel dataModel;
    public final ListView tradesList;
    /**
     * Read through getSortMethod each time the inner sorter runs.
     */
    public TradeSortMethod sortMethod;
    public final TradesFragment fragment;

    public TradesAdapter(TradesFragment fragment, int listRowLayoutId, TableCell cell) {
        super(fragment, listRowLayoutId, cell);

        // The adapter attaches itself to the trades list as soon as it is built.
        tradesList = (ListView) findView(R.id.trades_list);
        tradesList.setAdapter(this);

        this.fragment = fragment;

        notificationCell = new TableCell(TableCell.columnsOf(new NotificationColumn()));
    }

    public TradesAdapter(TradesFragment fragment) {
        // Uses the divider row container and the default table cell.
        this(fragment, R.layout.cell_container_with_divider, TableCells.createDefault());
    }

    /**
     * Sorts the trade rows according to the selected sort method.
     */
    public class SortedTradesAdapter extends RowSorter
    {
        /**
         * One Calendar instance is reused by dateMillis for every comparison instead of creating
         * one per call.
         */
        public final Calendar calendar = Calendar.getInstance();

        public SortedTradesAdapter(Context context, TableDataSource source, boolean inverted) {
            super(context, source, inverted);
        }


        /**
         * Special rows sort after all ordinary rows and are ordered among themselves by
         * getSortIndex. Two ordinary rows tie here, so the later comparators decide their order.
         */
        public static int compareSpecialRows(TradeRow lhs, TradeRow rhs) {
            boolean lhsIsSpecial = lhs instanceof TradeRow.SpecialRow;
            boolean rhsIsSpecial = rhs instanceof TradeRow.SpecialRow;
            if (lhsIsSpecial && rhsIsSpecial) {
                return Integer.compare(((TradeRow.SpecialRow)lhs).getSortIndex(), ((TradeRow.SpecialRow)rhs).getSortIndex());
            } else if (lhsIsSpecial) {
                return 1;
            } else if (rhsIsSpecial) {
                return -1;
            }
            return 0;
        }

        /**
         * The direction shown first ranks 1 and the other direction ranks 2. Other event types
         * rank at their sort order plus 2. Example: with buysFirst false, SELL ranks 1, BUY ranks
         * 2 and an event with sort order 5 ranks 7.
         */
        public final int sortRank(TradeRow row, boolean buysFirst) {
            PositionEventType eventType = PositionEventType.fromCode(row.getTrade().getEventTypeCode());
            if (eventType == PositionEventType.BUY) {
                return buysFirst ? 1 : 2;
            }
            if (eventType == PositionEventType.SELL) {
                return buysFirst ? 2 : 1;
            }
            // A sort order of Integer.MAX_VALUE - 1 or more would overflow when 2 is added, so
            // those values are pinned at Integer.MAX_VALUE.
            return eventType.getSortOrder() >= Integer.MAX_VALUE - 2 ?
                    Integer.MAX_VALUE :
                    eventType.getSortOrder() + 2;
        }

        /**
         * Converts the trade time into local calendar milliseconds using the shared calendar.
         */
        public final long dateMillis(TradeRow row) {
            return DateUtil.toLocalCalendar(row.getTrade().getTradeTime(), calendar).getTimeInMillis();
        }

        public final Comparator<TradeRow> comparatorByRowKind() {
            return (lhs, rhs) -> compareSpecialRows(lhs, rhs);
        }

        public final Comparator<TradeRow> comparatorByDirection(boolean buysFirst) {
            return (lhs, rhs) -> compareByRank(buysFirst, lhs, rhs);
        }

        public final int compareByRank(boolean buysFirst, TradeRow lhs, TradeRow rhs) {
            return Integer.compare(sortRank(lhs, buysFirst), sortRank(rhs, buysFirst));
        }

        public final Comparator<TradeRow> comparatorByDate() {
            return (lhs, rhs) -> compareByDate(lhs, rhs);
        }

        public final int compareByDate(TradeRow lhs, TradeRow rhs) {
            // The operands are swapped (rhs before lhs), so newer trades come first.
            return Long.compare(dateMillis(rhs), dateMillis(lhs));
        }

        public final Comparator<TradeRow> comparatorBySymbol(boolean naturalOrder) {
            return (lhs, rhs) -> compareBySymbol(naturalOrder, lhs, rhs);
        }

        /**
         * With naturalOrder false the operands are swapped, which gives reverse alphabetical
         * order. A null symbol on either side counts as a tie.
         */
        public static int compareBySymbol(boolean naturalOrder, TradeRow lhs, TradeRow rhs) {
            String lhsSymbol = (naturalOrder ? lhs : rhs).getSymbol();
            String rhsSymbol = (naturalOrder ? rhs : lhs).getSymbol();
            if (lhsSymbol != null && rhsSymbol != null) {
                return lhsSymbol.compareTo(rhsSymbol);
            }
            return 0;
        }

        @Override
        public List sortRows(List rows) {
            try {
                Comparator<TradeRow> comparatorBySort = switch (getSortMethod(TradesAdapter.this)) {
                    case BUYS_AND_SELLS -> comparatorByDirection(true);
                    case SELLS_AND_BUYS -> comparatorByDirection(false);
                    case ALPHABETICAL_SYMBOL -> comparatorBySymbol(true);
                    case ALPHABETICAL_SYMBOL_REVERSED -> comparatorBySymbol(false);
                    default -> comparatorByDate();
                };
                // Hash code is the final tiebreak, so rows equal on every other key still get a
                // fixed relative order unless their hash codes match.
                rows.sort(comparatorByRowKind()
                        .thenComparing(comparatorBySort)
                        .thenComparing(comparatorByDate())
                        .thenComparingInt(Object::hashCode));
                return rows;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return super.sortRows(rows);
        }
    }

    @Override
    public RowSorter createSortingAdapter(Context context) {
        // Sorts in normal order, not inverted.
        return new SortedTradesAdapter(context, this, false);
    }

    public void rebuildRows() {
        if (dataModel == null) {
            return;
        }
        List<TradeRow> tradeRows = getRows();
        // The base adapter's row list is cleared and refilled in place rather than replaced.
        tradeRows.clear();

        List<OrderMessageDialog> data = dataModel.getTrades();
        // Works on a copy, so the loop, the notification check and the fragment callback all see
        // the same trades.
        List<OrderMessageDialog> safeData = new ArrayList<>(data);
        for (var item: safeData) {
            tradeRows.add(new TradeRow(item));
        }

        // With no trades, an empty-state row is added only if showsEmptyState returns true, and in
        // this class it returns false.
        if (safeData.isEmpty()) {
            if (showsEmptyState()) {
                tradeRows.add(new TradeRow.EmptyStateRow(getEmptyState()));
            }
        } else {
            //Check if there's a potential clarification
            addPositionNotification(tradeRows, safeData);
        }
        // The list can take focus only when it has at least one trade.
        tradesList.setFocusable(!safeData.isEmpty());

        // Rows are committed and resorted before the fragment is told about the new data.
        commitRows();
        refreshRows();

        fragment.dataSetChanged(safeData);
    }

    public static boolean hasTradeId(OrderMessageDialog dialog){
        return StringUtils.isNotEmpty(dialog.getTradeId());
    }

    public void addPositionNotification(List<TradeRow> tradeRows, List<OrderMessageDialog> data) {
        // Keeps only trades with a non-empty trade id. Only the first match's id is checked
        // against the clarification cache, so at most one notification row is added.
        var tradeIds = ArrayUtils.filter(data, item -> hasTradeId((OrderMessageDialog) item));

        if(Logger.isNotEmpty(tradeIds)){
            String tradeId = ((OrderMessageDialog) tradeIds.get(0)).getTradeId();
            if(ClarificationCache.getInstance().shouldShow(tradeId, ContractClarificationOrigin.POSITION_LIST)){
                tradeRows.add(new TradeRow.NotificationRow(tradeId, this::onNotificationToggled));
            }
        }
    }

    /**
     * When the notification is closed, a full rebuild runs and drops the row if the cache no
     * longer says to show it. notifyDataSetChanged runs either way.
     */
    public final void onNotificationToggled(boolean closed) {
        if(closed){
            //Just rebuild
            rebuildRows();
        }

        notifyDataSetChanged();
    }

    public boolean showsEmptyState() {
        return false;
    }

    public void refreshRows() {
        resortRows();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching rowTypeOf: 0 for ordinary rows and 1 for notification rows.
        return 2;
    }

    @Override
    public int getRowType(TableRow row) {
        return rowTypeOf((TradeRow)row);
    }

    @Override
    public int getRowLayoutId(TableRow row) {
        return layoutIdFor((TradeRow)row);
    }

    @Override
    public TableCell getRowCell(TableRow row) {
        return getRowCellFor((TradeRow)row);
    }

    @Override
    public boolean isEnabled(int p) {
        // A row is enabled unless the TradeRow reports itself as disabled.
        return !((TradeRow)getItem(p)).isDisabled();
    }

    public int rowTypeOf(TradeRow row) {
        if (row instanceof TradeRow.NotificationRow) {
            return 1;
        }
        return 0;
    }

    public int layoutIdFor(TradeRow row) {
        if (row instanceof TradeRow.NotificationRow) {
            return R.layout.crypto_inline_notification_row_wrapper;
        }
        return super.getRowLayoutId(row);
    }

    public TableCell getRowCellFor(TradeRow row) {
        if (row instanceof TradeRow.NotificationRow) {
            return notificationCell;
        }
        return super.getRowCell(row);
    }

    public void setDataModel(TradesDataModel model) {
        this.dataModel = model;
    }

    /**
     * Static accessor that the inner sorter uses to read the current method.
     */
    public static TradeSortMethod getSortMethod(TradesAdapter adapter) {
        return adapter.sortMethod;
    }

    /**
     * Returns true and resorts only when the method actually changes. Setting the same method is a
     * no-op that returns false.
     */
    public boolean setSortMethod(TradeSortMethod method) {
        if(sortMethod != method) {
            sortMethod = method;
            resortRows();
            return true;
        }
        return false;
    }
}
