/*
 * Runs one screener's result list, from either a predefined screener query or a saved screener's
 * details, both reached through the params object. requestSnapshot builds a POST body: a scanner
 * snapshot when no factors rank the list, otherwise a factor snapshot, each carrying selector,
 * locations and filters. The callback applies results inside runWhenReady and drops answers of
 * superseded requests by comparing a counter. applySnapshot then rebuilds columns, sort items,
 * widths, rows and records from the JSON. onResume, setFilter and refreshOnParamsChange share the
 * m_paramsChanged flag to decide when a reload is due.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic;

import android.text.format.DateFormat;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.pricechart.ContractIdList;
import app.pricechart.FactorScoreList;
import app.pricechart.Request;
import app.resources.AndroidResources;
import app.resources.ids.ColorIds;
import app.screener.criteria.FactorEntry;
import calraria.ColumnWidthData;
import control.Record;
import qc.ScreenerDetails;
import selvetro.FactorDefinitions;
import selvetro.FilterCode;
import selvetro.PredefinedSelvetro;
import selvetro.SelvetroManager;
import utils.PrefixedLogger;
import utils.RequestState;
import utils.StringCallback;
import viewport.ViewPortDataHolder;
import zenralio.activity.screenersv2.list.IScreenerListItem;
import zenralio.activity.screenersv2.list.ScreenerRow;
import zenralio.app.R;
import zenralio.shared.ui.calraria.celladapter.DefaultTableCell;
import zenralio.shared.ui.calraria.celladapter.DynamicColumnData;
import zenralio.shared.ui.calraria.celladapter.HeaderTableCell;
import zenralio.shared.ui.calraria.celladapter.ITableCell;
import zenralio.shared.ui.calraria.celladapter.RankCell;
import zenralio.shared.ui.calraria.celladapter.RankColumnData;
import zenralio.shared.ui.calraria.celladapter.SymbolExchangeTableCell;
import zenralio.shared.ui.calraria.celladapter.UIDisplayRules;

/**
 * The result table of one screener: asks the screener backend for a snapshot of the screener
 * (its scanner ranking, or a factor ranking when criteria are chosen), keeps the result rows with
 * their records, the header cells and column widths, and re-runs the snapshot when the sort column
 * or the criteria change. Its state listener hears every request state change and row update.
 */
public class ScreenerListSubscriptionLogic {

    /** Gives the criteria (factors and filter values) the user added on top of the screener. */
    public interface CustomCriteriaDataProvider {
        /**
         * Elements are untyped; requestFilters and requestFactors use only FactorEntry and
         * FactorDefinitions.FactorSelection items and skip anything else.
         */
        List<?> getFactors();
    }

    public interface FactorsProvider extends CustomCriteriaDataProvider {
    }

    public interface StateListener {
        /**
         * notifyState calls this when a request starts and again after each current answer has
         * been applied or has failed.
         */
        void onStateChanged();

        void onRowUpdated();
    }

    private static final String SYMBOL_COLUMN_ID = "symbol_column";
    /**
     * Width of the symbol column in dp; applySnapshot converts it to pixels for the width list.
     */
    private static final int SYMBOL_COLUMN_WIDTH_DP = 120;

    /**
     * The identity hash in the prefix tells apart the log lines of several lists alive at the same
     * time.
     */
    private final PrefixedLogger m_logger = new PrefixedLogger("Screener.ScreenerListSubscriptionLogic@" + Integer.toHexString(System.identityHashCode(this)));
    private final IScreenerListSubscriptionLogicParams m_params;
    /**
     * Holds the sortable columns of the last snapshot and which one is chosen; getDirectionId, and
     * through it scanner, read the chosen scanner from here.
     */
    private final ScreenerSortIdSelector m_sortSelector = new ScreenerSortIdSelector();
    private StateListener m_listener;
    private Filter m_filter;
    /**
     * Starts as Queued, so the first onResume always loads.
     */
    private RequestState m_requestState = RequestState.Queued;
    private boolean m_resumed;
    private boolean m_streaming;
    /**
     * Set by setFilter and refreshOnParamsChange and cleared when a request starts, so a change
     * made while paused is loaded at the next onResume.
     */
    private boolean m_paramsChanged;
    /**
     * Raised once per request; only an answer whose captured id still equals it is applied, so a
     * late answer to an older request is dropped.
     */
    private int m_requestCounter;

    private final List<IScreenerListItem> m_rows = new ArrayList<>();
    /**
     * Keyed by the conid as text, in snapshot order; the LinkedHashMap keeps that order for
     * getSelectableBriteZaItems.
     */
    private final Map<String, Record> m_recordsByRowId = new LinkedHashMap<>();
    private final List<DynamicColumnData> m_columns = new ArrayList<>();
    /**
     * Null until the first snapshot has been applied.
     */
    private ColumnWidthData m_columnWidthData;
    private int m_total;
    private String m_generatedAt;

    public ScreenerListSubscriptionLogic(IScreenerListSubscriptionLogicParams params) {
        m_params = params;
    }

    /** A saved screener can be listed when it names the selector (asset class) it runs on. */
    public static boolean isSubscribedTo(ScreenerDetails details) {
        // A null at any of the three levels means the saved screener cannot be listed.
        return details != null && details.getSelector() != null && details.getSelector().getSelector() != null;
    }

    public void setListener(StateListener listener) {
        m_listener = listener;
    }

    public Filter getFilter() {
        return m_filter;
    }

    /** The extra filter of this list (the chosen industry); the next load uses it. */
    public void setFilter(Filter filter) {
        m_filter = filter;
        // Only marks the change; the filter is sent with whichever request runs next.
        m_paramsChanged = true;
    }

    public RequestState getRequestState() {
        return m_requestState;
    }

    /** Loads the snapshot when shown for the first time or after its parameters changed. */
    public void onResume() {
        m_resumed = true;
        // Failed also reloads, so coming back to the screen retries a load that did not succeed. A
        // Finished or Ongoing request with unchanged parameters only reports its state again.
        if (m_requestState == RequestState.Queued || m_requestState == RequestState.Failed || m_paramsChanged) {
            requestSnapshot();
        } else {
            notifyState();
        }
    }

    public void onPause() {
        // Only clears the flag; a request already sent still completes and is applied.
        m_resumed = false;
    }

    public void startStreaming() {
        m_streaming = true;
    }

    public void stopStreaming() {
        m_streaming = false;
    }

    public boolean isStreaming() {
        return m_streaming;
    }

    /** Loads the snapshot again. */
    public void refresh() {
        requestSnapshot();
    }

    public void reload() {
        requestSnapshot();
    }

    /** The criteria changed: loads again when shown, else at the next onResume. */
    public void refreshOnParamsChange() {
        // The flag stays set while paused, so onResume sees it; requestSnapshot clears it when it
        // runs.
        m_paramsChanged = true;
        if (m_resumed) {
            requestSnapshot();
        }
    }

    /**
     * Sorts by the column: picks its scanner, or flips the direction when it is already the sort
     * column, and loads again. False when the column can not be sorted.
     */
    public boolean sortByColumn(String columnId) {
        boolean changed = m_sortSelector.selectColumn(columnId);
        if (changed) {
            requestSnapshot();
        }
        return changed;
    }

    /** The scanner of the chosen sort, null when none was chosen. */
    public String getDirectionId() {
        ScreenerSortIdItem selected = m_sortSelector.getSelected();
        return selected == null ? null : selected.getSelectedScanner();
    }

    /** Saves this list as a new screener of the user under the name. */
    public void saveScreener(String name) {
        // Blank names are ignored, and the stored name is trimmed.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        // the list as it is ranked now: its filters, its scanner (when no factors rank it) and its factors
        List<selvetro.Filter.FilterEntry> filters = new ArrayList<>();
        for (Filter filter : requestFilters()) {
            filters.add(new selvetro.Filter.FilterEntry(filter.getCode(), filter.getValue()));
        }
        List<FactorDefinitions.FactorSelection> factors = new ArrayList<>();
        for (FactorSnapshotRequest.Factor factor : requestFactors()) {
            factors.add(new FactorDefinitions.FactorSelection(factor.getId(), factor.getWeight()));
        }
        // Only the first location is saved. A scanner is saved only when no factors rank the list,
        // the same test requestSnapshot uses, so the saved screener ranks as the current snapshot
        // does.
        SelvetroManager.getInstance().createScreenerWithListeners(name.trim(), new app.pricechart.FactorMetadataParams(selector()),
                filters, locations().isEmpty() ? null : locations().get(0),
                factors.isEmpty() ? Collections.singletonList(scanner()) : null, factors);
    }

    public Record findRecordByRowId(String rowId) {
        return m_recordsByRowId.get(rowId);
    }

    /** The result rows, empty until a snapshot arrived. */
    public List<IScreenerListItem> getRowsWithHeader() {
        // Returns a copy, so callers can keep it while applySnapshot clears and refills the rows.
        return new ArrayList<>(m_rows);
    }

    public boolean isRowsEmpty() {
        return m_rows.isEmpty();
    }

    public ColumnWidthData getColumnWidthData() {
        return m_columnWidthData;
    }

    /** Rank and symbol columns stay in view while the others scroll. */
    public int getPinnedColumnCount() {
        // Matches the rank and symbol cells that buildHeaderCells and applySnapshot put first in
        // every row.
        return 2;
    }

    public String getResultsText() {
        // m_total is 0 before any snapshot, so the text shows a count of zero until one arrives.
        return AndroidResources.getFormattedString(R.string.SCREENER_RESULTS_COUNT, Integer.toString(m_total));
    }

    public String getGeneratedAt() {
        return m_generatedAt;
    }

    /** The contract ids of the rows, for adding them to a watchlist; null without rows. */
    public List<Integer> getSelectableBriteZaItems() {
        // Returns null rather than an empty list when no snapshot rows exist.
        if (m_recordsByRowId.isEmpty()) {
            return null;
        }
        List<Integer> conids = new ArrayList<>();
        for (String rowId : m_recordsByRowId.keySet()) {
            try {
                // Keys are written with Integer.toString in applySnapshot, so they parse back to
                // the conids in snapshot order.
                conids.add(Integer.parseInt(rowId));
            } catch (NumberFormatException e) {
                // rows of other ids are not contracts
            }
        }
        return conids;
    }

    /** The header: rank, symbol, then one cell per data column with the sort arrow of the sort column. */
    public List<ITableCell> buildHeaderCells() {
        List<ITableCell> cells = new ArrayList<>();
        UIDisplayRules startRules = rules(android.view.Gravity.START);
        // The rank header takes its id from a new RankColumnData, the same source applySnapshot
        // uses for the rank width.
        cells.add(new HeaderTableCell(RankColumnData.Companion.create().getColumnId(), "#", rules(android.view.Gravity.CENTER), null));
        cells.add(new HeaderTableCell(SYMBOL_COLUMN_ID, AndroidResources.getString(R.string.SCREENER_SYMBOL), startRules, null));
        ScreenerSortIdItem selected = m_sortSelector.getSelected();
        for (DynamicColumnData column : m_columns) {
            HeaderTableCell.HeaderTableCellSortDirection direction = null;
            // Only the column whose id matches the selected sort item gets an arrow; its direction
            // follows which of that item's scanners is selected.
            if (selected != null && selected.getColumnId().equals(column.getColumnId())) {
                direction = selected.isSelectedScannerAscending()
                        ? HeaderTableCell.HeaderTableCellSortDirection.ASCENDING
                        : HeaderTableCell.HeaderTableCellSortDirection.DESCENDING;
            }
            cells.add(new HeaderTableCell(column.getColumnId(), column.getHeaderText(), column.getUiDisplayRules(), direction));
        }
        return cells;
    }

    // ------------------------------------------------------------------ requests

    private String selector() {
        // Any params that are not a predefined query are read as saved screener details.
        if (m_params instanceof FromPredefinedMetadataParams) {
            PredefinedSelvetro.Category.ScreenerQuery query = ((FromPredefinedMetadataParams) m_params).getScannerData();
            // The first selector code of the query is used; an empty list gives null.
            return query.selectorsList().isEmpty() ? null : query.selectorsList().get(0).code();
        }
        ScreenerDetails details = ((FromSavedScreenerDetailsParams) m_params).getSavedScreenerDetailsResponse();
        return details.getSelector() == null ? null : details.getSelector().getSelector();
    }

    private List<String> locations() {
        List<String> locations = new ArrayList<>();
        if (m_params instanceof FromPredefinedMetadataParams) {
            for (FilterCode code : ((FromPredefinedMetadataParams) m_params).getScannerData().locations()) {
                locations.add(code.code());
            }
        } else {
            // Saved locations can be null, which gives an empty list.
            List<String> saved = ((FromSavedScreenerDetailsParams) m_params).getSavedScreenerDetailsResponse().getLocations();
            if (saved != null) {
                locations.addAll(saved);
            }
        }
        return locations;
    }

    /** The screener's own filters, this list's extra filter, then the values of the added criteria. */
    private List<Filter> requestFilters() {
        List<Filter> filters = new ArrayList<>();
        List<selvetro.Filter.FilterEntry> own = m_params instanceof FromPredefinedMetadataParams
                ? ((FromPredefinedMetadataParams) m_params).getScannerData().filters()
                : ((FromSavedScreenerDetailsParams) m_params).getSavedScreenerDetailsResponse().getFilters();
        if (own != null) {
            for (selvetro.Filter.FilterEntry entry : own) {
                // A null value is sent as an empty string rather than dropped.
                filters.add(new Filter(entry.code(), entry.value() == null ? "" : entry.value()));
            }
        }
        if (m_filter != null) {
            filters.add(m_filter);
        }
        // Criteria values are appended in criteria order, and any entry with a null value is
        // skipped.
        for (Object factor : criteria()) {
            if (factor instanceof FactorEntry) {
                for (Map.Entry<String, String> value : ((FactorEntry) factor).getFilterValues().entrySet()) {
                    if (value.getValue() != null) {
                        filters.add(new Filter(value.getKey(), value.getValue()));
                    }
                }
            }
        }
        return filters;
    }

    private List<?> criteria() {
        // Criteria come from the logic key of the params; a null list counts as no criteria.
        List<?> factors = m_params.getLogicKey().getFactors();
        return factors == null ? Collections.emptyList() : factors;
    }

    /** The factors the list ranks by: the added criteria that sort, or the saved screener's factors. */
    private List<FactorSnapshotRequest.Factor> requestFactors() {
        List<FactorSnapshotRequest.Factor> factors = new ArrayList<>();
        for (Object factor : criteria()) {
            // An added criterion ranks only when it has both a data id and a sort order; its sort
            // order goes in the slot where selections pass their weight.
            if (factor instanceof FactorEntry && ((FactorEntry) factor).getDataId() != null && ((FactorEntry) factor).getSortOrder() != null) {
                factors.add(new FactorSnapshotRequest.Factor(((FactorEntry) factor).getDataId(), ((FactorEntry) factor).getSortOrder()));
            } else if (factor instanceof FactorDefinitions.FactorSelection) {
                factors.add(new FactorSnapshotRequest.Factor(((FactorDefinitions.FactorSelection) factor).factorId, ((FactorDefinitions.FactorSelection) factor).weight));
            }
        }
        // The saved screener's own factors apply only when no criterion ranks; otherwise the added
        // criteria replace them.
        if (factors.isEmpty() && m_params instanceof FromSavedScreenerDetailsParams) {
            List<FactorDefinitions.FactorSelection> saved = ((FromSavedScreenerDetailsParams) m_params).getSavedScreenerDetailsResponse().getFactors();
            if (saved != null) {
                for (FactorDefinitions.FactorSelection selection : saved) {
                    factors.add(new FactorSnapshotRequest.Factor(selection.factorId, selection.weight));
                }
            }
        }
        return factors;
    }

    /** The scanner the list is ranked by: the chosen sort, else the screener's own. */
    private String scanner() {
        String chosen = getDirectionId();
        if (chosen != null) {
            return chosen;
        }
        if (m_params instanceof FromPredefinedMetadataParams) {
            return ((FromPredefinedMetadataParams) m_params).getScannerData().scanner();
        }
        return ((FromSavedScreenerDetailsParams) m_params).getSavedScreenerDetailsResponse().getDirection();
    }

    private void requestSnapshot() {
        // Cleared before anything else, so a change flagged while this request is out triggers
        // another load at the next onResume.
        m_paramsChanged = false;
        // Example: a sort click starts request 3 while request 2 is still out; when 2 answers, 2
        // does not equal 3 and that answer is dropped.
        final int requestId = ++m_requestCounter;
        m_requestState = RequestState.Ongoing;
        // Listeners see Ongoing before the request is sent.
        notifyState();

        final Gson gson = new Gson();
        List<FactorSnapshotRequest.Factor> factors = requestFactors();
        // With no ranking factors, a scanner snapshot ranked by scanner() is built, otherwise a
        // factor snapshot; the same test picks the manager call at the end.
        final Object body = factors.isEmpty()
                ? new CustomScannerSnapshotRequest(String.valueOf(selector()), locations(), String.valueOf(scanner()), requestFilters())
                : new FactorSnapshotRequest(String.valueOf(selector()), locations(), factors, requestFilters());
        // Carries no query parameters; the body object is serialized to JSON with Gson each time
        // body() is read.
        Request request = new Request() {
            @Override
            public Map params() {
                return new LinkedHashMap();
            }

            @Override
            public String body() {
                return gson.toJson(body);
            }

            @Override
            public String method() {
                return "POST";
            }
        };
        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String error) {
                // Both outcomes are handled inside runWhenReady, and the counter check runs there,
                // so it compares against the newest request at the moment of applying.
                zenralio.shared.util.BaseUIUtil.runWhenReady(() -> {
                    if (requestId != m_requestCounter) {
                        return;
                    }
                    m_logger.err(".requestSnapshot failed: " + error);
                    m_requestState = RequestState.Failed;
                    notifyState();
                });
            }

            @Override
            public void onSuccess(Object result) {
                zenralio.shared.util.BaseUIUtil.runWhenReady(() -> {
                    if (requestId != m_requestCounter) {
                        return;
                    }
                    // Either result type carries the raw JSON object that applySnapshot reads.
                    JSONObject raw = result instanceof ContractIdList ? ((ContractIdList) result).raw : ((FactorScoreList) result).raw;
                    try {
                        applySnapshot(raw);
                        m_requestState = RequestState.Finished;
                    } catch (JSONException | RuntimeException e) {
                        m_logger.err(".requestSnapshot cannot read the snapshot: " + e);
                        m_requestState = RequestState.Failed;
                    }
                    notifyState();
                });
            }
        };
        if (factors.isEmpty()) {
            SelvetroManager.getInstance().requestCustomSelvetroSnapshot(request, callback);
        } else {
            SelvetroManager.getInstance().requestFactorSnapshot(request, callback);
        }
    }

    /**
     * Reads the snapshot: "columns" [{id, name, asc, desc}] (asc/desc: the scanners that sort by
     * the column), "instruments" [{conid, symbol, exchange, description, values {columnId: text}}],
     * "total" and "generated" (epoch millis).
     */
    private void applySnapshot(JSONObject raw) throws JSONException {
        // Columns, sort items and widths are rebuilt from scratch for each snapshot.
        m_columns.clear();
        Set<ScreenerSortIdItem> sortItems = new LinkedHashSet<>();
        JSONArray columns = raw.optJSONArray("columns");
        int symbolWidth = zenralio.shared.util.BaseUIUtil.dpToPx(SYMBOL_COLUMN_WIDTH_DP);
        List<Integer> widths = new ArrayList<>();
        RankColumnData rankColumn = RankColumnData.Companion.create();
        // Widths follow the cell order: rank, symbol, then one width per data column, the same
        // order buildHeaderCells uses.
        widths.add(rankColumn.getColumnWidthPx());
        widths.add(symbolWidth);
        for (int i = 0; columns != null && i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            String id = column.getString("id");
            // The name falls back to the id. Every data column gets the same width, the
            // extra-width dimension plus 80 dp, and end gravity.
            DynamicColumnData data = new DynamicColumnData(id, column.optString("name", id),
                    AndroidResources.getDimensionPixels(ColorIds.dynamicColumnExtraWidth) + zenralio.shared.util.BaseUIUtil.dpToPx(80),
                    column.optInt("tag"), false, rules(android.view.Gravity.END));
            m_columns.add(data);
            widths.add(data.getColumnWidthPx());
            // A JSON null counts as absent for asc and desc.
            String asc = column.has("asc") && !column.isNull("asc") ? column.getString("asc") : null;
            String desc = column.has("desc") && !column.isNull("desc") ? column.getString("desc") : null;
            if (asc != null || desc != null) {
                // A column with neither scanner gets no sort item and cannot be sorted. The fourth
                // argument prefers desc over asc: for example, asc "x" with desc "y" passes "y",
                // and asc "x" alone passes "x".
                sortItems.add(new ScreenerSortIdItem(id, asc, desc, desc != null ? desc : asc));
            }
        }
        m_sortSelector.setItems(sortItems);
        String scanner = scanner();
        // With no chosen sort, the selector is asked to select by the scanner the list is ranked
        // by, so the matching header can show its arrow.
        if (m_sortSelector.getSelected() == null && scanner != null) {
            m_sortSelector.selectBySortId(scanner);
        }
        m_columnWidthData = new ColumnWidthData(widths, false, true);

        m_rows.clear();
        m_recordsByRowId.clear();
        JSONArray instruments = raw.optJSONArray("instruments");
        control.RecordManager recordManager = control.AppConfig.instance().recordManager();
        for (int i = 0; instruments != null && i < instruments.length(); i++) {
            JSONObject instrument = instruments.getJSONObject(i);
            // The conid is required: getInt throws when it is missing, and the whole snapshot is
            // marked Failed.
            String rowId = Integer.toString(instrument.getInt("conid"));
            // Each row's record comes from the app's record manager by conid, and
            // findRecordByRowId returns it later.
            Record record = recordManager.getOrCreateRecord(new app.contracts2.ConidEx(rowId), null, null);
            m_recordsByRowId.put(rowId, record);
            List<ITableCell> cells = new ArrayList<>();
            // The rank is the 1-based position in the snapshot, not a value from the server.
            cells.add(new RankCell(rowId + "_rank", i + 1));
            cells.add(new SymbolExchangeTableCell(rowId + "_symbol", instrument.optString("symbol"), instrument.optString("exchange"), rules(android.view.Gravity.START)));
            JSONObject values = instrument.optJSONObject("values");
            for (DynamicColumnData column : m_columns) {
                // A missing values object or a JSON null gives a null cell text.
                String value = values == null || values.isNull(column.getColumnId()) ? null : values.optString(column.getColumnId());
                cells.add(new DefaultTableCell(rowId + "_" + column.getColumnId(), false, value, column.getUiDisplayRules(),
                        null, null, zenralio.shared.util.BaseUIUtil.MKT_DATA_LIVE, false, null));
            }
            String description = instrument.has("description") ? instrument.getString("description") : null;
            m_rows.add(new ScreenerRow(rowId, cells, description));
        }
        // Without "total", the count is the number of rows read.
        m_total = raw.optInt("total", m_rows.size());
        long generated = raw.optLong("generated", 0);
        // A missing or zero "generated" gives null. Otherwise the epoch millis are formatted in
        // the device's default time zone as yyyy-MM-dd HH:mm.
        m_generatedAt = generated == 0 ? null : AndroidResources.getFormattedString(R.string.SCREENER_GENERATED_AT,
                DateFormat.format("yyyy-MM-dd HH:mm", new Date(generated)).toString());
    }

    private static UIDisplayRules rules(int gravity) {
        // Only the gravity varies; every other display flag is off.
        return new UIDisplayRules(gravity, false, false, false, false, false, false, false, false, false);
    }

    private void notifyState() {
        // Without a listener the change goes unreported; onResume reports the current state again
        // when it does not reload.
        StateListener listener = m_listener;
        if (listener != null) {
            listener.onStateChanged();
        }
    }
}
