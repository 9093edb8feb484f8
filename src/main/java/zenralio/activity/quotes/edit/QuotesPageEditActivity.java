/*
 * Edit screen for one watchlist. It builds QuoteEditRows from the row ids it is given and lets the
 * user select, drag-reorder, delete, or move selected rows into other watchlists. Both delete and
 * move rebuild the adapter's list through notifyWithRows. Moved rows build up per target in
 * m_movedItemsToOtherLists, which is indexed like m_otherLists and m_otherListSizes. The
 * instance-state bundle and the result intent use the same keys that onCreateGuarded reads, and
 * moved rows travel as arrays of contract ids. notifyActivity keeps the toolbar title and the
 * delete and move tools in step with the number of selected rows.
 */
package zenralio.activity.quotes.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.contracts2.SecurityType;
import app.resources.AndroidResources;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.persistent.PersistentQuotePage;
import zenralio.shared.ui.table.TableRow;
import zenralio.shared.ui.table.TableViewHolderBase;
import zenralio.shared.util.BaseUIUtil;
import control.FeatureFlags;
import contract.ContractDetailsBuilder;
import model.ContractRow;
import quotemodel.QuotesModel;
import strings.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuotesPageEditActivity extends BasePageEditActivity2<QuoteEditRow> implements ConfigMenuItems {

    /**
     * Shared by all instances. When it is set, rows that would otherwise get the blank layout are
     * shown as normal rows.
     */
    public static final AtomicBoolean s_showHiddenRows = new AtomicBoolean();

    private QuoteEditAdapter m_adapter;

    /**
     * Set by delete, by move and by restoring moved rows; isChanged combines it with
     * isOrderChanged.
     */
    private boolean m_dataEdited;

    private static final String EDIT_TITLE = AndroidResources.getString(R.string.EDIT);
    private static final String EDIT_SELCTED_TITLE = AndroidResources.getString(R.string.SELECTED);
    private static final int CONTRACT_DETAILS_COLUMN_WEIGHT = 75;

    /**
     * Three parallel arrays, indexed by position in the move dialog: the other watchlists' ids or
     * names, their current row counts, and the rows moved into each during this edit.
     */
    private String[] m_otherLists;
    private int[] m_otherListSizes;
    private ArrayList<QuoteEditRow>[] m_movedItemsToOtherLists;
    private View m_deleteTool;
    private View m_moveTool;

    @Override
    public BaseQuoteAdapter adapter() {
        return m_adapter;
    }

    @Override
    public boolean configItemsPresent() {
        return FeatureFlags.hasConfigItems();
    }

    @Override
    public int contentRes() {
        return R.layout.quote_page_edit;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_quote_edit_tools;
    }

    @Override
    public void fillAdapter(Bundle state, String watchlistIdOrName, String[] watchlistQuoteRowIDs, boolean[] isOwned) {
        final ArrayList<QuoteEditRow> rows;
        if (watchlistQuoteRowIDs != null) {
            rows = new ArrayList<>(watchlistQuoteRowIDs.length);

            for (int rowID = 0; rowID < watchlistQuoteRowIDs.length; rowID++) {
                if (watchlistQuoteRowIDs[rowID] != null) {
                    ContractDetailsBuilder contract = constructFromQuoteItemId(watchlistQuoteRowIDs[rowID], watchlistIdOrName);
                    if (contract != null) {
                        rows.add(new QuoteEditRow(contract, isOwned == null ? false : isOwned[rowID]));
                    }
                    else {
                        logger().err(String.format(".fillAdapter: failed to find row with ID=%s in watchlist=%s", watchlistQuoteRowIDs[rowID], watchlistIdOrName));
                    }
                }
            }
        }
        else {
            rows = new ArrayList<>();
        }
        m_adapter = new QuoteEditAdapter(rows);
    }

    public static String[] getOtherPageLists(QuotesPageEditActivity qe) {
        return qe.m_otherLists;
    }

    @Override
    public boolean isChanged() {
        return m_dataEdited || isOrderChanged();
    }

    @Override
    public ItemMoveCallback itemMoveCallback() {
        // The adapter is the listener, so drags reorder m_adapter's list directly. The
        // one-argument constructor leaves swipe disabled.
        return new ItemMoveCallback(adapter());
    }

    public static void deleteSelectedRows(QuotesPageEditActivity qe) {
        qe.handleDeleteClick();
    }

    public static void moveRowsToWatchlist(QuotesPageEditActivity qe, int selectedMenuIndex) {
        qe.handleMoveToWatchlist(selectedMenuIndex);
    }

    private static ContractDetailsBuilder constructFromQuoteItemId(String quoteItemId, String watchlistName) {
        // Linear search over every contract of every page stored for the watchlist. The first id
        // match is returned, or null when there is none.
        List<PersistentQuotePage> quotesPages = WatchlistToCcpStorageMgr.findPages(watchlistName);
        for (PersistentQuotePage quotePage : quotesPages) {
            Iterable<ContractDetailsBuilder> contracts = quotePage.getContracts();
            for (ContractDetailsBuilder contract : contracts) {
                if (StringUtils.isEqual(contract.getId(), quoteItemId)) {
                    return contract;
                }
            }
        }
        return null;
    }

    @Override
    public String loggerName() {
        return "QuotesPageEditActivity";
    }

    @Override
    public final void notifyActivity() {
        // Example: 3 selected rows give the title "3 " followed by the SELECTED text and show both
        // tools; 0 selected restores the EDIT title and hides them.
        int selectedItemsCount = getSelectedRowCount();
        getTwsToolbar().setTitleText(selectedItemsCount > 0 ? (selectedItemsCount + " " + EDIT_SELCTED_TITLE) : EDIT_TITLE);
        m_deleteTool.setVisibility(selectedItemsCount > 0 ? View.VISIBLE : View.GONE);
        m_moveTool.setVisibility(selectedItemsCount > 0 ? View.VISIBLE : View.GONE);
        handleToolBarUIForSelection(selectedItemsCount > 0 ? true : false);
    }

    private ArrayAdapter<String> createMoveDialogAdapter() {
        // Only watchlists with at least one stored page get an entry, named after their first
        // page. The others are logged and left out.
        List<String> listOfLists = new ArrayList<>();

        for (String watchlistName : m_otherLists) {
            List<PersistentQuotePage> quotesPages = WatchlistToCcpStorageMgr.findPages(watchlistName);
            if (!StringUtils.isNullOrEmpty(quotesPages)) {
                listOfLists.add(quotesPages.get(0).getName());
            } else {
                logger().err(String.format(".createMoveDialogAdapter: failed to detect watchlist by ID=%s", watchlistName));
            }
        }

        return new ArrayAdapter<String>(this, R.layout.simple_list_item_custom, listOfLists);
    }


    private Dialog getMoveDialog() {
        // Tapping an entry dismisses the dialog and moves the selected rows to the list at that
        // position.
        DialogInterface.OnClickListener onMoveDialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                moveRowsToWatchlist(QuotesPageEditActivity.this, which);
            }
        };
        final Dialog moveDialog = new AlertDialog.Builder(this).setCancelable(true).setAdapter(createMoveDialogAdapter(), onMoveDialogClickListener).setTitle(getResources().getString(R.string.MOVE_TO_WATCHLIST)).create();
        moveDialog.setCanceledOnTouchOutside(true);
        return moveDialog;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // 116 is the dialog id that the move tool passes to showDialog.
        if (id == 116) {
            return getMoveDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        m_otherLists = null;

        // Saved state takes precedence over the launching intent, so a recreated activity resumes
        // the edit; both are read with the same keys.
        final Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            m_otherLists = bundle.getStringArray("zenralio.form.quotes.quotesOtherPageList");
            m_otherListSizes = bundle.getIntArray("zenralio.form.quotes.quotesOtherPageListSize");
            String watchlistName = bundle.getString("zenralio.form.quotes.id_or_name");

            // Sized from m_otherLists, then filled from the saved snapshot of contract-id arrays.
            m_movedItemsToOtherLists = new ArrayList[m_otherLists.length];
            Object[] saveSnapshot = (Object[]) bundle.getSerializable("zenralio.form.quotes.quotesOtherPageListValues");
            if (saveSnapshot != null && saveSnapshot.length > 0) {
                restoreMovedList(saveSnapshot, watchlistName);
            }

            // restoreMovedList may already have set m_dataEdited; this read overwrites it with the
            // saved flag, which defaults to false.
            m_dataEdited = bundle.getBoolean("zenralio.form.quotes.quotesPageContentModifiedFlag", false);
        }

        View root = getTwsToolbar();
        if (root != null) {
            m_deleteTool = root.findViewById(R.id.deleteTool);
            if (m_deleteTool != null) {
                m_deleteTool.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteSelectedRows(QuotesPageEditActivity.this);
                    }
                });
            }
            m_moveTool = root.findViewById(R.id.moveTool);
            if (m_moveTool != null) {
                m_moveTool.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no other watchlists, a toast says there is nowhere to move to;
                        // otherwise the picker dialog opens.
                        if (getOtherPageLists(QuotesPageEditActivity.this) == null || getOtherPageLists(QuotesPageEditActivity.this).length == 0) {
                            Toast.makeText(QuotesPageEditActivity.this, R.string.PAGE_NOT_CREATED_TO_MOVE, Toast.LENGTH_LONG).show();
                        }
                        else {
                            showDialog(116);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSaveAndExit(Intent returnToParentData) {
        final Intent savedData = returnToParentData == null ? new Intent() : returnToParentData;
        // Selection is cleared on every row before the base class saves, so checked flags do not
        // carry over.
        for (int i = 0; i < adapter().getRowCount(); i++) {
            getRow(i).setSelected(false);
        }

        // Moved rows go back to the caller as a String[][] of contract ids, one inner array per
        // other watchlist. The list names and sizes are sent with them so the caller can match
        // targets by index.
        if (m_movedItemsToOtherLists != null) {
            Bundle movedItemsData = new Bundle();
            movedItemsData.putSerializable("zenralio.form.quotes.quotesOtherPageListValues", getMovedList());
            savedData.putExtras(movedItemsData);
            savedData.putExtra("zenralio.form.quotes.quotesOtherPageList", m_otherLists);
            savedData.putExtra("zenralio.form.quotes.quotesOtherPageListSize", m_otherListSizes);
        }

        super.onSaveAndExit(savedData);
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        outState.putStringArray("zenralio.form.quotes.quotesOtherPageList", m_otherLists);
        outState.putIntArray("zenralio.form.quotes.quotesOtherPageListSize", m_otherListSizes);
        if (m_movedItemsToOtherLists != null) {
            outState.putSerializable("zenralio.form.quotes.quotesOtherPageListValues", getMovedList());
        }
        // Stores isChanged rather than m_dataEdited, so a reorder alone is also restored as
        // edited.
        outState.putBoolean("zenralio.form.quotes.quotesPageContentModifiedFlag", isChanged());
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    /**
     * Each entry of data is a String[] of contract ids for the other list at the same index. The
     * ids are looked up in this watchlist, since the rows were moved out of it, and rebuilt as
     * checked. Any restored row marks the data as edited. Null or empty ids are skipped.
     */
    private void restoreMovedList(Object[] data, String watchlistName) {
        if (m_movedItemsToOtherLists == null || data == null) {
            return;
        }
        for (int listNumber = 0; listNumber < data.length; listNumber++) {
            ArrayList<QuoteEditRow> list = new ArrayList<>();
            String[] rowItems = (String[]) data[listNumber];
            if (rowItems != null && rowItems.length > 0) {
                for (int rowNumber = 0; rowNumber < rowItems.length; rowNumber++) {
                    if (rowItems[rowNumber] != null && rowItems[rowNumber].length() > 0) {
                        ContractDetailsBuilder contract = constructFromQuoteItemId(rowItems[rowNumber],watchlistName);
                        if (contract != null) {
                            list.add(new QuoteEditRow(contract, true));
                            m_dataEdited = true;
                        }
                        else {
                            logger().err(String.format(".fillAdapter: failed to find row with ID=%s in watchlist=%s", rowItems[rowNumber], watchlistName));
                        }
                    }
                }
            }
            m_movedItemsToOtherLists[listNumber] = list;
        }
    }

    /**
     * Inverse of restoreMovedList: one String[] per target, sized to that list, and a null target
     * gives an empty array. Null rows are skipped, which leaves null slots at the end.
     */
    private String[][] getMovedList() {
        if (m_movedItemsToOtherLists == null) {
            return null;
        }
        String[][] movedList = new String[m_movedItemsToOtherLists.length][];
        int index = 0;
        for (ArrayList<QuoteEditRow> list : m_movedItemsToOtherLists) {
            movedList[index] = new String[list != null ?list.size() : 0];
            int ind = 0;
            if (list != null) {
                for (QuoteEditRow row : list) {
                    if (row != null) {
                        movedList[index][ind++] = row.getKey();
                    }
                }
            }
            index++;
        }
        return movedList;
    }

    private int getSelectedRowCount() {
        int count = 0;
        for (TableRow row : (ArrayList<TableRow>) m_adapter.getRows()) {
            if (row.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing when no row is selected. Otherwise it keeps the unselected rows in their order
     * and marks the page edited if any row was dropped.
     */
    private void handleDeleteClick() {
        if (getSelectedRowCount() > 0) {
            final ArrayList<QuoteEditRow> newList = new ArrayList<>();
            for (int index = 0; index < m_adapter.getRows().size(); index++) {
                QuoteEditRow item = (QuoteEditRow) m_adapter.getRows().get(index);
                if (!item.isSelected()) {
                    newList.add(item);
                }
                else {
                    m_dataEdited = true;
                }
            }
            notifyWithRows(newList);
        }
    }

    private void handleMoveToWatchlist(int watchlistMenuIndexSelected) {
        // Indexes beyond either array are ignored.
        if (watchlistMenuIndexSelected < m_movedItemsToOtherLists.length && watchlistMenuIndexSelected < m_otherListSizes.length) {
            int selectedListCapacity = m_otherListSizes[watchlistMenuIndexSelected];
            ArrayList<QuoteEditRow> selectedList = m_movedItemsToOtherLists[watchlistMenuIndexSelected];
            if (selectedList == null) {
                selectedList = new ArrayList<QuoteEditRow>();
                m_movedItemsToOtherLists[watchlistMenuIndexSelected] = selectedList;
            }

            // Room check: the target's existing count plus the rows already moved there must stay
            // below QuotesModel.maxPageSize. Example with a maximum of 50: a size of 48 plus one
            // moved row gives 49 < 50, so the move starts. The first selected row brings the total
            // to 50, and each later selected row stays here and triggers the toast.
            if (selectedListCapacity + selectedList.size() < QuotesModel.maxPageSize) {
                boolean showMessage = false;
                final ArrayList<QuoteEditRow> remainingList = new ArrayList<>();
                for (int index = 0; index < m_adapter.getRows().size(); index++) {
                    QuoteEditRow item = (QuoteEditRow) m_adapter.getRows().get(index);
                    if (item.isSelected()) {
                        if (selectedList.size() + selectedListCapacity < QuotesModel.maxPageSize) {
                            selectedList.add(item);
                        }
                        else {
                            remainingList.add(item);
                            showMessage = true;
                        }
                    }
                    else {
                        remainingList.add(item);
                    }
                }

                if (showMessage) {
                    Toast.makeText(this, AndroidResources.getFormattedString(R.string.PAGE_MOVE_ALL_QUOTES_FAILED, Integer.toString(QuotesModel.maxPageSize)), Toast.LENGTH_LONG).show();
                }

                // The flag only ever turns on. It also turns on when the target already held rows
                // from earlier moves.
                m_dataEdited = m_dataEdited ? m_dataEdited : selectedList.size() > 0;
                notifyWithRows(remainingList);
            }
            else {
                Toast.makeText(this, AndroidResources.getFormattedString(R.string.PAGE_SIZE_FULL_TO_MOVE, Integer.toString(QuotesModel.maxPageSize)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Refills the adapter's own list in place instead of replacing it, so the adapter and the drag
     * listener keep working on the same list object; then all rows and the toolbar are refreshed.
     */
    private void notifyWithRows(ArrayList<QuoteEditRow> newList) {
        m_adapter.getRows().clear();
        m_adapter.getRows().addAll(newList);
        m_adapter.notifyDataSetChanged();
        notifyActivity();
    }

    public class QuoteEditAdapter extends BaseQuoteAdapter {

        /**
         * View types: 0 for a normal editable row, 1 for the blank placeholder.
         */
        public final int rowViewType = 0;
        public final int blankViewType = 1;

        public QuoteEditAdapter(ArrayList<QuoteEditRow> rows) {
            super(rows, QuotesPageEditActivity.this);
        }

        public void bindRow(RowViewHolder holder, int position) {
            TableRow model = getRow(position);
            holder.bind(model);
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == rowViewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_edit_row_layout, parent, false);
                return new QuoteEditViewHolder(itemView, getListener());
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_blank_row_layout, parent, false);
            return new BlankRowViewHolder(itemView, getListener());
        }

        @Override
        public int getItemViewType(int position) {
            // A row is blank only when isHiddenRowVisible is true and the global show flag is off.
            if (!((QuoteEditRow)getRow(position)).isHiddenRowVisible() || s_showHiddenRows.get()) {
                return rowViewType;
            }
            return blankViewType;
        }

        @Override
        public void onRowSwiped(int pos, RowViewHolder holder) {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((RowViewHolder)holder, position);
        }

        public class QuoteEditViewHolder extends RowViewHolder {

            public CheckBox checkBox;
            public final TableViewHolderBase.TableCell contentHolder;

            public QuoteEditViewHolder(View rowView, AdapterCallbacks callbacks) {
                super(rowView, callbacks);
                // The label is the contract label followed by a space and the exchange, styled
                // with the contract label as the highlighted part. The exchange is blanked for
                // SMART, forex, index, or rows that hide it.
                contentHolder = new TableViewHolderBase.TableCell(rowView, CONTRACT_DETAILS_COLUMN_WEIGHT, false) {
                    @Override
                    public CharSequence getLabel(ContractRow s) {
                        CharSequence contractLabel = super.getLabel(s);
                        String exchangeText = s.getContract().getExchange();
                        String routingExchange = s.getContract().getSecType();
                        if ("SMART".equals(exchangeText)
                                || SecurityType.FOREX.getCode().equals(routingExchange)
                                || SecurityType.INDEX.getCode().equals(routingExchange)
                                || s.hidesExchange()) {
                            exchangeText = "";
                        }
                        return BaseUIUtil.formatPriceWithStyle(contractLabel + " " + exchangeText, contractLabel.toString(), getStyle());
                    }
                };
                checkBox = (CheckBox)rowView.findViewById(R.id.check_id);
            }

            @Override
            public void bind(TableRow row) {
                bindEditRow((QuoteEditRow)row);
            }

            public void bindEditRow(QuoteEditRow row) {
                super.bind(row);
                contentHolder.update(row);
                if (checkBox != null) {
                    checkBox.setChecked(row.isSelected());
                }
            }

            @Override
            public void toggleRow(TableRow row) {
                toggleEditRow((QuoteEditRow)row);
            }

            /**
             * The base toggle flips the row's flag and notifies the host. The checkbox is flipped
             * separately, so it mirrors the row only because bind set it from isSelected.
             */
            public void toggleEditRow(QuoteEditRow row) {
                super.toggleRow(row);
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }
}
