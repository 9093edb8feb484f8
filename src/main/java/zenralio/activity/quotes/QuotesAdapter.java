/*
 * Turns a quotes page into table rows and keeps those rows tied to a live quote subscription. The
 * constructor either takes over rows the QuotesSubscription already holds, when the adapter is
 * incremental and the subscription has a record handler, or it creates a QuotesRecordHandler and
 * loads rows from the page, dropping contracts that fail isRowVisible. The subscribed flag is set
 * by attachRows and cleared by deactivateRows, and both first give the subscription this adapter's
 * handler and current rows. Sort order is written into each contract's sort index and saved for
 * the page type. The inner QuotesRowAdapter sends row clicks and refreshes back to the adapter.
 */
package zenralio.activity.quotes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.SubscriptionController;
import zenralio.shared.columnchooser.WebAppColumn;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.table.CellViewHolder;
import zenralio.shared.ui.table.RowViewFactory;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.ui.table.TaskFilter;
import zenralio.shared.util.BaseUIUtil;

import contract.ContractDetailsBuilder;

import helpers.ExtendedEnum;
import strings.StringUtils;

import app.contracts2.SecurityType;

import java.util.List;

import marketdata.ColumnIds;

import quotemodel.BaseQuotesAdapter;
import quotemodel.QuoteRow;
import zenralio.shared.activity.base.QuotesAdapterListener;
import quotemodel.QuotesModel;

import rows.EditableRow;

import rowselection.RowSelections;

import app.bridge.SessionManager;

import utils.Logger;

public abstract class QuotesAdapter extends BaseQuotesAdapter {

    /**
     * Casts every row to ContractDetailsBuilder, so it can only be applied to lists of contracts,
     * as loadRows does.
     */
    public static final TaskFilter visibleRowFilter = row -> isRowVisible((ContractDetailsBuilder) row);

    /**
     * A contract is visible only when it is non-null, has security info, that info is not hidden,
     * and its type code is not in the restricted set. A null contract or null securityInfo gives
     * false before the type lookup runs.
     */
    public static boolean isRowVisible(ContractDetailsBuilder c) {
        boolean visible = c != null && c.securityInfo() != null && !c.securityInfo().isHidden();
        if (visible) {
            SecurityType type = SecurityType.fromCode(c.code());
            if (SecurityType.isInRestricted(type)) {
                visible = false;
            }
        }
        return visible;
    }

    /**
     * Either taken over from the subscription or created in the constructor. The subscription is
     * pointed at it again on every attach, detach and resume.
     */
    public final QuotesRecordHandler recordHandler;
    public final QuotesSubscription subscription;

    public QuotesAdapter(BaseActivityCallbacks activity,
                         QuotesModel page,
                         boolean incremental,
                         QuotesAdapterListener listener,
                         QuotesSubscription subscription,
                         String mainId) {
        // Scanner pages get the scanner placeholder layout and other pages get the quote
        // placeholder. The row and header layouts are the same for both.
        this(activity, page, incremental, listener, subscription, zenralio.app.R.layout.quote_row,
                page.isScannerPage() ? zenralio.app.R.layout.scanner_row_fake : zenralio.app.R.layout.quote_row_fake,
                zenralio.app.R.layout.table_header_row, mainId);
    }

    public QuotesAdapter(BaseActivityCallbacks activity,
                         QuotesModel page,
                         boolean incremental,
                         QuotesAdapterListener listener,
                         QuotesSubscription subscription,
                         int layoutId, int fakeId, int headerId,
                         String mainId) {
        super(activity, page, listener, layoutId, fakeId, headerId, RowSelections.forPage(page, mainId));
        // Rows are reused only for incremental adapters whose subscription already has a handler.
        // In that case subscribed starts true; otherwise it starts false and rows are loaded from
        // the page.
        this.subscribed = incremental && subscription.recordHandler() != null;
        this.subscription = subscription;
        if(subscribed) {
            recordHandler = subscription.recordHandler();
            // Re-points the existing handler at this adapter, so incoming records update these
            // rows rather than those of the adapter that used it before.
            recordHandler.setAdapter(this);
            // Replaces the row list with the subscription's quote rows instead of reloading it
            // from the page.
            rows().clear();
            rows().addAll(subscription.quoteRows());
        } else {
            this.recordHandler = new QuotesRecordHandler(this);
            reloadRows(page);
        }
        applyPageSettings(page);
        // Only incremental adapters give their handler and rows to the subscription and reattach
        // the selection. An empty selected key skips the restore.
        if(incremental) {
            subscription.setRecordHandler(recordHandler);
            subscription.setRows(rows());
            selection().attach(displayedRows());
            String selectedRowKey = selection().selectedKey();
            if(StringUtils.isNotEmpty(selectedRowKey)) {
                selection().restore(selectedRowKey, rows());
            }
        }
    }

    public void addRow(ContractDetailsBuilder c) {
        insertRow(c, false);
    }

    /**
     * Every contract except the last is inserted with re_create true. For three contracts, indices
     * 0 and 1 pass true and index 2 passes false. An empty list inserts nothing.
     */
    public void addRows(List quotes) {
        for (int i = 0; i < quotes.size(); i++) {
            insertRow((ContractDetailsBuilder) quotes.get(i), i != quotes.size() - 1);
        }
    }

    /**
     * A contract already in the adapter (indexOf is not -1) is ignored, so duplicates never reach
     * the subscription. notifyChange runs once for each contract that is added.
     */
    public void insertRow(ContractDetailsBuilder c, boolean re_create) {
        int idx = indexOf(c);
        if(idx == -1) {
            subscription.addQuote(pageKey, c, re_create);
            notifyChange();
        }
    }

    @Override
    public List loadRows(QuotesModel page) {
        // Filters the base rows through visibleRowFilter, so hidden or restricted contracts never
        // become rows.
        return BaseUIUtil.filter(super.loadRows(page), visibleRowFilter);
    }

    @Override
    public void reloadRows(QuotesModel page) {
        super.reloadRows(page);
        notifyChange();
    }

    @Override
    public RowViewFactory createRowFactory() {
        // The hint argument is not used by the QuotesRowAdapter constructor.
        return new QuotesRowAdapter(null);
    }

    public final void applyPageSettings(QuotesModel page) {
        applyPageType(page.pageType());
    }


    /**
     * True only when a sort state exists and reports itself active. reapplySort and
     * isInstrumentColumnSorted depend on this check.
     */
    public boolean isFiltered() {
        return sortState != null && sortState.isActive();
    }

    /**
     * Runs the base sort first, so that applySort reads the new displayed order. Always returns
     * true.
     */
    @Override
    public boolean sortByColumn(TableColumn column, Boolean ascending, boolean runAlso, boolean reload) {
        super.sortByColumn(column, ascending, runAlso, reload);

        applySort(column, ascending);

        sorted = true;

        return true;
    }

    /**
     * Stores the row order in the contracts (-1 when unsorted) and saves the sort order of the page.
     */
    public final void applySort(TableColumn column, Boolean ascending) {
        // offset counts only real rows, so fake rows do not use up an index. Displayed [A, fake,
        // B] sorted ascending gives A=0 and B=1, while a null ascending sets every contract to -1.
        int offset = 0;
        for (QuoteRow row : (List<QuoteRow>) displayedRows()) {
            if (isFakeRow(row)) continue;

            ContractDetailsBuilder c = row.contract();
            int orderIndex = ascending == null ? -1 : offset++;
            c.setSortIndex(orderIndex);
        }

        // column must be non-null because its sortKey is read here.
        saveSortOrder(page().pageType(), column.sortKey(), ascending);
    }

    public void reapplySort() {
        refreshFilter();
        if (isFiltered()) {
            // Direction 1 becomes ascending and any other value becomes descending. The Boolean
            // passed here is never null.
            applySort(sortState.column(), sortState.direction() == 1);
        }
    }

    /**
     * Removes the row from the subscription first, then from the displayed rows, then redraws.
     */
    public void removeRow(QuoteRow row) {
        subscription.removeQuote(pageKey, row);
        displayedRows().remove(row);
        notifyChange();
    }

    @Override
    public void restoreSort() {
        super.restoreSort();
        QuotesModel m = page();
        // After the base restore, applies the saved sort order for this page type.
        applySortOrder(m.pageType());
    }
    
    @Override
    public String toString() {
        return "QuotesAdapter [page="+pageKey+"]";
    }

    @Override
    public int viewTypeOf(EditableRow row) {
        QuoteRow r_ = (QuoteRow) row;
        return getRowViewType(r_);
    }

    public int getRowViewType(QuoteRow r) {
        // Rows with details get view type 4 and all other rows get 3.
        return r.hasDetails()? 4 : 3;
    }

    @Override
    public boolean usesDetailRows() {
        return true;
    }

    @Override
    public List requestedFields() {
        // Changes the list returned by the base. Without position access it removes the position
        // and market value fields. It adds the delayed flag only when both the setting and the
        // page's delayed column are on. It always appends contract ID and security type.
        List colX = super.requestedFields();
        
        if(!SessionManager.getInstance().hasPositionAccess()) {
            colX.remove(ColumnIds.POSITION);
            colX.remove(ColumnIds.MARKET_VALUE);
        }
        
        boolean isDelayed = PersistentSettings.INSTANCE.showDelayedFlag()
                && page().hasDelayedColumn();
        if(isDelayed) colX.add(ColumnIds.DELAYED_FLAG);

        colX.add(ColumnIds.CONTRACT_ID);
        colX.add(ColumnIds.SECURITY_TYPE);
        return colX;
    }

    /**
     * Returns the base field list without the changes made in requestedFields. The record
     * handler's compact listener uses it.
     */
    public List getBaseRows() {
        return super.requestedFields();
    }

    public void saveLayoutState(RecyclerView listView) {
        QuotesModel m = page();
        // The list view must have a layout manager, because its saved state is stored on the page
        // model.
        m.setLayoutState(listView.getLayoutManager().onSaveInstanceState());
        m.setSort(QuotesSorter.currentSort());
    }

    public void restoreLayoutState(RecyclerView listView) {
        QuotesModel m = page();
        // Sorts first, so the saved layout state is restored onto rows that are already in their
        // saved order.
        applySavedSort(listView);
        listView.getLayoutManager().onRestoreInstanceState(m.layoutState());
    }

    public final void applySavedSort(RecyclerView listView) {
        // With no saved sort, a single row is expanded instead. Otherwise the displayed rows are
        // sorted by the saved key and direction.
        ExtendedEnum savedSort = page().sort();
        if (savedSort == null) {
            expandSingleRow();
        } else {
            QuotesSorter.sort(displayedRows(), savedSort.sortKey(), savedSort.isAscending());
        }
        listView.requestLayout();
    }

    /**
     * Acts only when exactly one real item exists. An auxiliary row is logged as an error and left
     * alone, and so is a row that is already expanded or has no details.
     */
    public void expandSingleRow() {
        if (realItemCount() == 1) {
            EditableRow row = (EditableRow) rows().get(0);
            if(row.isAuxiliary()) {
                Logger.error("expandSingleRowIfNecessary of aux row!", new Exception());
            } else {
                if (!row.isExpanded() && row.hasDetails()) expand(0);
            }
        }
    }

    /**
     * Order matters: unsubscribe and discard pending data, reload rows, give the new rows to the
     * subscription, reapply the sort, then subscribe again with buffers cleared.
     */
    @Override
    public void reload() {
        deactivate(false);
        reloadRows(page());
        subscription.setRows(rows());
        reapplySort();
        activateSubscription();
    }

    /**
     * Tries to restore rows in the subscription, is this is possible without re-subscribing to quotes.
     */
    public void resumeSubscription() {
        // Passes the current subscribed flag so the subscription can decide how to restore.
        subscription.setRecordHandler(recordHandler);
        subscription.setRows(rows());
        subscription.restoreSubscription(subscribed);
    }

    public void activateSubscription() {
         // Always resets buffers, so pending data from before is discarded.
         attachRows(true);
    }

    /**
     * Subscribes to quotes, unless they are already subscribed.
     */
    public final void attachRows(boolean resetBuffers) {
        // Does nothing when already subscribed. Pending data is cleared only when resetBuffers is
        // true.
        if(!subscribed) {
            subscription.setRecordHandler(recordHandler);
            List rows = rows();
            subscription.setRows(rows);
            if(resetBuffers) subscription.clearPending();
            boolean buffering = true;
            subscription.setSubscribed(buffering);
            subscribed = true;
        }
    }

    /**
     * Does nothing when not subscribed. With allowRestore true, pending data is kept and
     * unsubscribeAll is skipped, so resumeSubscription can bring the rows back.
     */
    public void deactivate(boolean allowRestore) {
        if(subscribed) deactivateRows(allowRestore);
    }

    /**
     * Detaches while keeping pending data, then redraws. It does not subscribe again.
     */
    public void refreshRows() {
        deactivate(true);
        notifyChange();
    }


    /**
     * Unsubscribes from quotes, unless they are already unsubscribed.
     * @return true if rows were removed
     */
    public boolean deactivateRows(boolean allowRestore) {
        if(subscribed) {
            subscription.setRecordHandler(recordHandler);
            List rows = rows();
            subscription.setRows(rows);
            if(!allowRestore) subscription.clearPending();
            boolean buffering = false;
            subscription.setSubscribed(buffering);
            subscribed = false;

            // unsubscribeAll runs only when restoring is not allowed. With allowRestore true, only
            // setSubscribed(false) and the flag change.
            if(!allowRestore) subscription.unsubscribeAll();
            return true;
        } else {
            return false;
        }
    }

    public QuotesSubscription getSubscription() {
        return subscription;
    }
    
    public boolean isInstrumentColumnSorted() {
        // WebAppColumn columns match by the label "INSTRUMENT" and other columns by the key
        // "q.sy", the key ContractColumn uses. With no sort state or no column the result is
        // false.
        TableColumn column = sortState != null? sortState.column() : null;
        if(column != null) return column instanceof WebAppColumn?
                Logger.stringsEqual(column.label(), "INSTRUMENT")
                : Logger.stringsEqual("q.sy", column.key());
        else return false;
    }
    
    public void notifyLifecycle() {
        BaseActivity.lifecycleListener();
    }

    /**
     * Creates a CellViewHolder for every row and view type, and passes clicks and refreshes on to
     * the enclosing adapter.
     */
    public class QuotesRowAdapter extends RowViewFactory {

        public QuotesRowAdapter(QuotesAdapterHint hint) {
            this();
        }

        public QuotesRowAdapter() {
        }

        @Override
        public SubscriptionController controller() {
           // Uses the controller of the enclosing adapter's subscription.
           return subscription.controller();
        }

        public TableViewHolder createHolder(View r, QuoteRow quote) {
            return new CellViewHolder(r);
        }

        public void onRowClicked(QuoteRow quoteRow) {
            // A click only asks the adapter to update that row.
            QuotesAdapter.this.updateRow(quoteRow);
        }

        @Override
        public void onRefresh() {
            QuotesAdapter.this.refresh(true);
        }

        @Override
        public void onRowClick(EditableRow r) {
            onRowClicked((QuoteRow) r);
        }

        @Override
        public TableViewHolder holderForType(View v, int itemType) {
            // itemType is not read, so view types 3 and 4 both get a CellViewHolder.
            return new CellViewHolder(v);
        }

        @Override
        public TableViewHolder holderForRow(View v, EditableRow r) {
            return createHolder(v, (QuoteRow) r);
        }

        
    }
}
