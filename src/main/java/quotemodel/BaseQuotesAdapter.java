package quotemodel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.brarovia.FieldTags;

import column.WebAppColumnsDescriptorWrapper;

import contract.ContractDetailsBuilder;

import control.Record;

import marketdata.ColumnIds;

import rows.EditableRow;

import rowselection.RowSelections;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.QuotesAdapterListener;
import zenralio.shared.activity.quotes.QuotePageType;
import zenralio.shared.ui.table.RowViewFactory;
import zenralio.shared.ui.table.TableLayoutStore;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TaskFilter;

/**
 * The list of one quotes page: a row for each contract of the page (with its live record) and
 * the trailing fake row (add / empty / loading). Contract rows show the symbol and the last, change,
 * bid and ask of their record, or the columns the user chose for the table ({@link #chosenColumns}, named in
 * the header row above the list); the fake row is bound by the holder {@link #createViewHolder} makes.
 */
public abstract class BaseQuotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IQuotesAdapter {

    /** Rows of contracts that are shown (see zenralio.activity.quotes.QuotesAdapter). */
    public static final TaskFilter visibleRowFilter =
            row -> zenralio.activity.quotes.QuotesAdapter.isRowVisible((ContractDetailsBuilder) row);

    public static final int VIEW_TYPE_FAKE = 1;

    /** The sort a page is shown in: its column and direction (1 ascending, -1 descending, 0 none). */
    public static class SortState {
        private final TableColumn m_column;
        private final int m_direction;

        public SortState(TableColumn column, int direction) {
            m_column = column;
            m_direction = direction;
        }

        public TableColumn column() { return m_column; }
        public int direction() { return m_direction; }
        public boolean isActive() { return m_column != null && m_direction != 0; }
    }

    /** The holder of a contract row: the texts of its cells. */
    public static class QuoteRowHolder extends TableAdapter.RowHolder {
        public final TextView symbol;
        public final TextView last;
        public final TextView change;
        public final TextView bid;
        public final TextView ask;
        /** The value cells after the symbol: the layout's four, then those added for more chosen columns. */
        private final List<TextView> m_cells = new ArrayList<>();

        public QuoteRowHolder(View view) {
            super(view);
            symbol = view.findViewById(R.id.quote_symbol);
            last = view.findViewById(R.id.quote_last);
            change = view.findViewById(R.id.quote_change);
            bid = view.findViewById(R.id.quote_bid);
            ask = view.findViewById(R.id.quote_ask);
            java.util.Collections.addAll(m_cells, last, change, bid, ask);
        }

        /** Shows the symbol, then the record's value of each field in the cells, in order; cells left over are hidden. */
        public void bindQuote(QuoteRow row, List<FieldTags.TagHandler> fields) {
            Record r = row.getRecord();
            setText(symbol, row.title());
            for (int i = 0; i < Math.max(fields.size(), m_cells.size()); i++) {
                if (i == m_cells.size()) {
                    TextView cell = new TextView(ask.getContext());
                    cell.setGravity(Gravity.END);
                    cell.setFontFeatureSettings(ask.getFontFeatureSettings());
                    ((ViewGroup) ask.getParent()).addView(cell, new LinearLayout.LayoutParams((LinearLayout.LayoutParams) ask.getLayoutParams()));
                    m_cells.add(cell);
                }
                m_cells.get(i).setVisibility(i < fields.size() ? View.VISIBLE : View.GONE);
                setText(m_cells.get(i), i < fields.size() && r != null ? fields.get(i).getString(r.liveValues) : null);
            }
        }

        private static void setText(TextView view, String text) {
            if (view != null) {
                view.setText(text != null ? text : "");
            }
        }
    }

    private final BaseActivityCallbacks m_callbacks;
    private QuotesModel m_page;
    private QuotesAdapterListener m_listener;
    private final int m_layoutId;
    private final int m_fakeId;
    private final int m_headerId;
    private final RowSelections m_selection;
    private final List<QuoteRow> m_rows = new ArrayList<>();
    private final Handler m_uiHandler = new Handler(Looper.getMainLooper());
    private RowViewFactory m_rowFactory;
    private QuotePageType m_pageType;

    /** True while the page's rows are subscribed to market data. */
    protected boolean subscribed;
    /** True once the user sorted the page. */
    protected boolean sorted;
    protected SortState sortState;
    /** The page's id: the key the subscription keeps the page's quotes under. */
    public final String pageKey;

    public BaseQuotesAdapter(BaseActivityCallbacks callbacks, QuotesModel page, QuotesAdapterListener listener,
                             int layoutId, int fakeId, int headerId, RowSelections selection) {
        m_callbacks = callbacks;
        m_page = page;
        m_listener = listener;
        m_layoutId = layoutId;
        m_fakeId = fakeId;
        m_headerId = headerId;
        m_selection = selection;
        pageKey = page.id();
    }

    // ---------------------------------------------------------------- page and rows

    public QuotesModel page() { return m_page; }
    @Override public QuotesModel model() { return m_page; }
    public QuotesModel getModel() { return m_page; }

    public void setModel(QuotesModel page) {
        if (page != m_page) {
            m_page = page;
            reloadRows(page);
        }
    }

    @Override public List<QuoteRow> rows() { return m_rows; }

    /** The rows as shown (in their shown order). */
    public List displayedRows() { return m_rows; }

    public RowSelections selection() { return m_selection; }

    public BaseActivityCallbacks callbacks() { return m_callbacks; }

    /** The contracts of the page that get rows. */
    public List loadRows(QuotesModel page) {
        return new ArrayList(page.contracts());
    }

    /** Makes the rows again from the page: one per contract, then the fake row. */
    public void reloadRows(QuotesModel page) {
        m_rows.clear();
        for (Object c : loadRows(page)) {
            m_rows.add(createRow((ContractDetailsBuilder) c));
        }
        m_rows.add(createNewRow());
    }

    public QuoteRow createRow(ContractDetailsBuilder contract) {
        return new QuoteRow(contract);
    }

    /** A new fake row. */
    public QuoteRow createNewRow() {
        return new QuoteRow();
    }

    /** The contract rows (the rows without the fake row). */
    public List<QuoteRow> dataRows() {
        List<QuoteRow> rows = new ArrayList<>();
        for (QuoteRow row : m_rows) {
            if (!row.isFake()) {
                rows.add(row);
            }
        }
        return rows;
    }

    public boolean isFakeRow(Object row) {
        return row instanceof QuoteRow && ((QuoteRow) row).isFake();
    }

    /** The number of contract rows. */
    public int realItemCount() {
        int n = 0;
        for (QuoteRow row : m_rows) {
            if (!row.isFake()) {
                n++;
            }
        }
        return n;
    }

    public boolean hasFooter() { return false; }

    public Object itemAt(int position) { return rowAt(position); }

    public EditableRow rowAt(int position) {
        return position >= 0 && position < m_rows.size() ? m_rows.get(position) : null;
    }

    public EditableRow getRowAt(int position) { return rowAt(position); }

    /** The index of the row of the contract, or -1. */
    public int indexOf(ContractDetailsBuilder contract) {
        for (int i = 0; i < m_rows.size(); i++) {
            if (contract != null && contract.equals(m_rows.get(i).contract())) {
                return i;
            }
        }
        return -1;
    }

    public int positionOf(ContractDetailsBuilder contract) { return indexOf(contract); }

    /** The row whose contract the record is of, or null. */
    public QuoteRow findRow(Record record) {
        for (QuoteRow row : m_rows) {
            if (row.getRecord() == record) {
                return row;
            }
        }
        String key = record.getConidEx() != null ? record.getConidEx().encode() : null;
        for (QuoteRow row : m_rows) {
            if (key != null && key.equals(row.getKey())) {
                return row;
            }
        }
        return null;
    }

    /** Adds the contract to the page and a row for it before the fake row. */
    public void addContract(ContractDetailsBuilder contract) {
        if (m_page.addContract(contract)) {
            int at = m_rows.isEmpty() || !m_rows.get(m_rows.size() - 1).isFake() ? m_rows.size() : m_rows.size() - 1;
            m_rows.add(at, createRow(contract));
            notifyChange();
        }
    }

    /** The page's contracts changed (edited elsewhere): the rows are made again. */
    public void applyChanges() {
        reload();
    }

    public void refreshPage() {
        reload();
    }

    /** Makes the rows again from the page, with their subscription. */
    public void reload() {
        reloadRows(m_page);
        notifyChange();
    }

    // ---------------------------------------------------------------- changes

    /** Shows the rows (and the header's column names) again and tells the listener that they changed. */
    public void notifyChange() {
        if (m_header != null) {
            bindHeader();
        }
        notifyDataSetChanged();
        if (m_listener != null) {
            m_listener.onAdapterChanged();
        }
    }

    /** The row got new data: it is shown again and the listener hears of it. */
    public void updateRow(QuoteRow row) {
        int index = m_rows.indexOf(row);
        if (index >= 0) {
            notifyItemChanged(index);
        }
        if (m_listener != null) {
            m_listener.onRowUpdated(row);
        }
    }

    public void refresh(boolean all) {
        notifyDataSetChanged();
    }

    public void setRowListener(QuotesAdapterListener listener) {
        m_listener = listener;
    }

    public QuotesAdapterListener rowListener() { return m_listener; }

    /** Runs r on the main thread. */
    public void runOnUi(Runnable r) {
        Activity activity = m_callbacks != null ? m_callbacks.getActivity() : null;
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            m_uiHandler.post(r);
        }
    }

    public void onFragmentResumed() {
    }

    /** Stops the rows' market data (allowRestore keeps what a later resume restores). */
    public void deactivate(boolean allowRestore) {
        subscribed = false;
    }

    public boolean isSubscribed() { return subscribed; }

    // ---------------------------------------------------------------- columns and fields

    /** The key the table's columns are kept under in TableLayoutStore (the column chooser's layout id); null: none. */
    public String layoutId() {
        return null;
    }

    /**
     * The columns the user chose for the table in the column chooser, in order: those of its layout whose
     * descriptor (the server's columns.json) names the market-data field and a tag this app reads; null while the
     * table has no layout of its own.
     */
    public List<WebAppColumnsDescriptorWrapper.ColumnDescriptor> chosenColumns() {
        List<String> ids = TableLayoutStore.getInstance().layout(layoutId());
        if (ids == null) {
            return null;
        }
        List<WebAppColumnsDescriptorWrapper.ColumnDescriptor> columns = new ArrayList<>();
        for (String id : ids) {
            WebAppColumnsDescriptorWrapper.ColumnDescriptor column = WebAppColumnsDescriptorWrapper.findDescriptor(id);
            if (column != null && column.mktDataField != null && column.fixTag != null && FieldTags.byTag(column.fixTag) != null) {
                columns.add(column);
            }
        }
        return columns;
    }

    /** The fields of the value cells of a row: the chosen columns' tags, else last, change, bid and ask. */
    public List<FieldTags.TagHandler> rowFields() {
        List<FieldTags.TagHandler> fields = new ArrayList<>();
        List<WebAppColumnsDescriptorWrapper.ColumnDescriptor> chosen = chosenColumns();
        if (chosen == null) {
            java.util.Collections.addAll(fields, FieldTags.LAST, FieldTags.CHANGE, FieldTags.BID, FieldTags.ASK);
        }
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            fields.add(FieldTags.byTag(chosen.get(i).fixTag));
        }
        return fields;
    }

    /** The market data columns the rows show. */
    public List<Integer> getColumns() {
        List<Integer> columns = new ArrayList<>();
        columns.add(ColumnIds.INSTRUMENT);
        List<WebAppColumnsDescriptorWrapper.ColumnDescriptor> chosen = chosenColumns();
        if (chosen != null) {
            for (WebAppColumnsDescriptorWrapper.ColumnDescriptor column : chosen) {
                columns.add(column.mktDataField);
            }
            return columns;
        }
        columns.add(ColumnIds.LAST_PRICE);
        columns.add(ColumnIds.CHANGE);
        columns.add(ColumnIds.BID_PRICE);
        columns.add(ColumnIds.ASK_PRICE);
        return columns;
    }

    /** The market data fields the rows' records are subscribed with. */
    public List requestedFields() {
        return new ArrayList(getColumns());
    }

    public RowViewFactory createRowFactory() {
        return null;
    }

    public RowViewFactory rowFactory() {
        if (m_rowFactory == null) {
            m_rowFactory = createRowFactory();
        }
        return m_rowFactory;
    }

    public void applyPageType(QuotePageType pageType) {
        m_pageType = pageType;
    }

    public QuotePageType pageType() { return m_pageType; }

    public boolean usesDetailRows() { return false; }

    public int viewTypeOf(EditableRow row) { return 0; }

    public int getRowWidth() {
        return m_callbacks != null && m_callbacks.getActivity() != null
                ? m_callbacks.getActivity().getResources().getDisplayMetrics().widthPixels : 0;
    }

    // ---------------------------------------------------------------- expanding

    public void expand(int position) {
        EditableRow row = rowAt(position);
        if (row != null) {
            row.setExpanded(true);
            notifyItemChanged(position);
        }
    }

    // ---------------------------------------------------------------- sorting

    public boolean sortByColumn(TableColumn column, Boolean ascending, boolean runAlso, boolean reload) {
        sortState = new SortState(column, ascending == null ? 0 : ascending ? 1 : -1);
        if (column != null && ascending != null) {
            zenralio.activity.quotes.QuotesSorter.sort(m_rows, column.sortKey(), ascending);
        }
        if (reload) {
            notifyChange();
        }
        return true;
    }

    /** Sorts the rows again by the current sort. */
    public void refreshSort() {
        if (sortState != null && sortState.isActive()) {
            zenralio.activity.quotes.QuotesSorter.sort(m_rows, sortState.column().sortKey(), sortState.direction() == 1);
        }
        notifyChange();
    }

    /** Shows the rows in the page's own order. */
    public void applyDefaultSort() {
        sortState = null;
        List contracts = loadRows(m_page);
        java.util.Collections.sort(m_rows, (a, b) -> Integer.compare(
                a.isFake() ? Integer.MAX_VALUE : contracts.indexOf(a.contract()),
                b.isFake() ? Integer.MAX_VALUE : contracts.indexOf(b.contract())));
        notifyChange();
    }

    public void refreshFilter() {
    }

    public void restoreSort() {
    }

    public void saveSortOrder(QuotePageType pageType, String sortKey, Boolean ascending) {
        zenralio.activity.quotes.QuotesSorter.setCurrentSort(sortKey, ascending);
    }

    public void applySortOrder(QuotePageType pageType) {
    }

    // ---------------------------------------------------------------- binding

    @Override
    public int getItemCount() {
        return m_rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        QuoteRow row = m_rows.get(position);
        return row.isFake() ? VIEW_TYPE_FAKE : 0;
    }

    /** The height of a contract row in px; 0 keeps the row layout's own height. */
    public int getDefaultRowHeight() {
        return 0;
    }

    /** The prices are shown with figures of one width (numeric style). */
    public void setNumericStyle() {
        m_numericStyle = true;
    }

    private boolean m_numericStyle;

    /** Asks for the fundamentals (GFIS) data of the rows; here it comes with the rows' records, nothing more is asked. */
    public void requestGfisData() {
    }

    /** Whether the list shows a header row above its rows (this adapter's rows have none). */
    public boolean showHeader() {
        return false;
    }

    /** The holder of the fake row's view. */
    public TableAdapter.RowHolder createViewHolder(View view) {
        return new TableAdapter.RowHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_FAKE) {
            return createViewHolder(inflater.inflate(m_fakeId, parent, false));
        }
        QuoteRowHolder holder = new QuoteRowHolder(inflater.inflate(m_layoutId, parent, false));
        if (getDefaultRowHeight() > 0) {
            holder.itemView.getLayoutParams().height = getDefaultRowHeight();
        }
        if (m_numericStyle) {
            for (TextView price : new TextView[] {holder.last, holder.change, holder.bid, holder.ask}) {
                if (price != null) {
                    price.setFontFeatureSettings("tnum");
                }
            }
        }
        holder.itemView.setOnClickListener(v -> onRowViewClicked(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuoteRow row = m_rows.get(position);
        if (holder instanceof QuoteRowHolder) {
            bind(row);
            ((QuoteRowHolder) holder).bindQuote(row, rowFields());
            onBindItem(row);
        } else if (holder instanceof TableAdapter.RowHolder) {
            ((TableAdapter.RowHolder) holder).position = position;
            ((TableAdapter.RowHolder) holder).bindFakeRows();
        }
    }

    /** Prepares the row for showing. */
    public void bind(EditableRow row) {
    }

    /** The row was bound. */
    public void onBindItem(EditableRow row) {
        onContentUpdated((QuoteRow) row);
    }

    public void onContentUpdated(QuoteRow row) {
    }

    /** A tap on a row view. */
    public void onRowViewClicked(int position) {
        EditableRow row = rowAt(position);
        RowViewFactory factory = rowFactory();
        if (row != null && factory != null) {
            factory.onRowClick(row);
        }
        if (m_rowClickListener != null && row != null) {
            m_rowClickListener.onListItemClick(position, this);
        }
    }

    private TableAdapter.RowClickListener m_rowClickListener;

    public void setRowClickListener(TableAdapter.RowClickListener listener) {
        m_rowClickListener = listener;
    }

    /** A tap on the fake row (add contract). */
    public void onFakeRowClick(int position) {
        if (m_rowClickListener != null) {
            m_rowClickListener.onListItemClick(position, this);
        }
    }

    /** The adapter now feeds the list view: the prices take the numeric style, the rows their fundamentals. */
    public void onRecyclerViewBound(RecyclerView recyclerView) {
        setNumericStyle();
        requestGfisData();
        m_header = ((View) recyclerView.getParent()).findViewById(R.id.quotes_header);
        if (m_header != null) {
            bindHeader();
        }
    }

    /** The header row above the list (the page layout's), or null where the page has none. */
    private ViewGroup m_header;

    /** Names the chosen columns in the header row, over the symbol and value cells; hidden while none are chosen. */
    private void bindHeader() {
        List<WebAppColumnsDescriptorWrapper.ColumnDescriptor> chosen = chosenColumns();
        m_header.setVisibility(chosen != null ? View.VISIBLE : View.GONE);
        m_header.removeAllViews();
        for (int i = 0; chosen != null && i <= chosen.size(); i++) {
            TextView name = new TextView(m_header.getContext());
            name.setText(i == 0 ? "" : chosen.get(i - 1).displayName());
            name.setGravity(i == 0 ? Gravity.START : Gravity.END);
            m_header.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 2 : 1));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + pageKey + "]";
    }
}
