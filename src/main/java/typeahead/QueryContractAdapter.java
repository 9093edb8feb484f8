/*
 * Drives a type-ahead contract search list as a tree adapter. setFilter turns contract sections
 * into SecurityRow trees plus header, no-results and show-more rows, shows a filtered subset and
 * keeps the full list in fullItems. applyExpansion later swaps the full list in, rebuilding
 * section children and remapping the selected positions onto it. getItemViewType reads each row's
 * view type, and onCreateViewHolder maps it to one of the nested holders, which bind row data and
 * pass taps back through onContractClicked, restoreExpanded or openPermissionSettings to the
 * activity. setFilter must run before applyExpansion, since only setFilter fills fullItems.
 */
package typeahead;

import android.graphics.Typeface;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.activity.selectcontract.ContractSearchAdapter2;
import zenralio.activity.selectcontract.QueryContractActivity;
import zenralio.app.R;
import zenralio.shared.ui.BindableSelectionAdapter;
import zenralio.shared.ui.SelectionAdapter;
import zenralio.shared.ui.TreeAdapter;
import zenralio.shared.ui.component.LinkTextView;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.FaqLinkUtils;

import app.contracts2.ContractSection;
import app.contracts2.SecurityType;
import app.contracts2.SymbolSearchResult;
import app.resources.AndroidResources;

import contract.Contract;
import contract.BriteZa;
import contract.OptionsWizardMode;

import control.FeatureFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import accounts.AccountSelector;

import utils.ArrayUtils;
import utils.FeaturesHelper;
import utils.Logger;

import strings.StringUtils;

public class QueryContractAdapter extends TreeAdapter {
    /**
     * View type ids are 0 for section rows and 1 to 6 for the other rows, each distinct so
     * onCreateViewHolder can map them one to one.
     */
    static final int DERIVATIVE_VIEW_TYPE = 1;
    static final int INDENTED_DERIVATIVE_VIEW_TYPE = DERIVATIVE_VIEW_TYPE + 1;
    static final int SHOW_MORE_VIEW_TYPE = DERIVATIVE_VIEW_TYPE + 2;
    static final int PERMISSION_ROW_VIEW_TYPE = DERIVATIVE_VIEW_TYPE + 3;
    static final int HEADER_VIEW_TYPE = DERIVATIVE_VIEW_TYPE + 4;
    static final int NO_RESULTS_VIEW_TYPE = DERIVATIVE_VIEW_TYPE + 5;
    static final int EXPANDABLE_CONTRACT_VIEW_TYPE = 0;
    public final LayoutInflater inflater;
    public final QueryContractActivity activity;
    /**
     * Search entry whose symbol restoreExpanded and getExpandedKey report; when it is null, both
     * give a null symbol.
     */
    public final SymbolSearchResult.SearchEntry expandedState;
    public final ContractSearchAdapter2.EmptyListListener listener;
    public boolean showChevron;
    /**
     * Unfiltered row list built by setFilter; it holds the Java default null until then.
     */
    public List fullItems;
    /**
     * True when the last list set had no items or setFilter got null sections; a non-null but
     * empty section list leaves it false.
     */
    public boolean empty = true;
    public OptionsWizardMode mode;

    public QueryContractAdapter(final QueryContractActivity activity, ContractSearchAdapter2.EmptyListListener listener, OptionsWizardMode mode, boolean showChevron, final SymbolSearchResult.SearchEntry expandedState) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        this.showChevron = showChevron;
        this.expandedState = expandedState;
    }

    /**
     * Static entry points that the nested holders use to reach adapter behaviour.
     */
    public static void restoreExpandedItems(QueryContractAdapter adapter) {
        adapter.restoreExpanded();
    }

    public static void openPermissionSettingsFor(QueryContractAdapter adapter, String symbol) {
        adapter.openPermissionSettings(symbol);
    }

    private void openPermissionSettings(String symbol) {
        activity.showTradingPermissionSettings(symbol);
    }

    public void setResultItems(ArrayList list) {

        // The list must not be null, since isEmpty is called on it before it is shown.
        empty = list.isEmpty();

        super.setItems(list);
    }

    /**
     * Switches the display to the fullItems list, keeping selections. fullItems must already be set
     * by setFilter. Positions given refer to the list currently shown.
     */
    public void applyExpansion(int... expandedPositions) {

        // Notifies the listener of the reset before any rows change.
        listener.onListReset();

        // In non-compact mode the last entry of fullItems is left out of the refresh. setFilter may
        // have appended a ShowMoreRow there.
        int itemsMinusChild = fullItems.size() - (!FeatureFlags.isCompactTypeAhead() ? 1 : 0);
        for (int idx = 0; idx < itemsMinusChild; idx++) {
            final RowItem row = (RowItem) fullItems.get(idx);
            // Rebuilding with highlightAll set gives the section its full child list, which the
            // flattened positions below count.
            if (row instanceof SecurityRow) {
                ((SecurityRow) row).refreshChildren();
            }
        }

        // update the list of expanded sections
        if (expandedPositions != null) {

            if (getItemCount() > 0 && expandedPositions.length > 0) {

                List<Integer> updatedPositions = new ArrayList<>();

                List<RowItem> selectedNodes = new ArrayList<>();

                // Positions are resolved against the list shown now, before it is replaced.
                for (int pos : expandedPositions) {
                    RowItem selectedNode = (RowItem) getItemForPosition(pos);
                    selectedNodes.add(selectedNode);
                }

                // Running flattened index in fullItems. A matched row also counts its children.
                // Example: fullItems is [A with 2 children, B, C] and A and C are selected. A maps to
                // 0, B moves the index to 4, so C maps to 4, giving [0, 4].
                int divisor = 0;

                OUTER:
                for (int idx2 = 0; idx2 < fullItems.size(); idx2++) {

                    for (int idx3 = 0; idx3 < selectedNodes.size(); idx3++) {
                        // Matching uses equals, which none of these row classes override, so it
                        // compares object identity; it works because setFilter puts the same
                        // SecurityRow objects in both lists.
                        if (fullItems.get(idx2).equals(selectedNodes.get(idx3))) {
                            updatedPositions.add(divisor);
                            divisor += ((RowItem) fullItems.get(idx2)).getChildCount() + 1;
                            continue OUTER;
                        }
                    }

                    // An unmatched row stays collapsed, so only the row itself takes a position.
                    divisor++;
                }

                setItems(fullItems, ArrayUtils.toIntArray(updatedPositions));
            } else {
                // With nothing shown or no positions given, the positions are applied to fullItems
                // unchanged.
                setItems(fullItems, expandedPositions);
            }
        } else {
            setItems(fullItems);
        }
        // Reports the resulting selection to the activity.
        restoreExpanded();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row chooses its own view type; SecurityRow, ContractRow and ShowMoreRow decide
        // theirs from their own state.
        return ((RowItem) getItemForPosition(position)).getViewType();
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    public BindableSelectionAdapter.BindableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each view type id to its holder; an id without a holder throws
        // IllegalArgumentException.
        switch (viewType) {
            case EXPANDABLE_CONTRACT_VIEW_TYPE:
                return new ExpandableContractHolder(parent, inflater, this, showChevron);
            case DERIVATIVE_VIEW_TYPE:
                return new DerivativeHolder(parent, inflater, this);
            case INDENTED_DERIVATIVE_VIEW_TYPE:
                return new IndentedDerivativeHolder(parent, inflater, this);
            case SHOW_MORE_VIEW_TYPE:
                return new ShowMoreHolder(parent, inflater, this);
            case PERMISSION_ROW_VIEW_TYPE:
                return new TradingPermissionHolder(parent, inflater, this);
            case HEADER_VIEW_TYPE:
                return new HeaderHolder(parent, inflater, this);
            case NO_RESULTS_VIEW_TYPE:
                return new NoResultsHolder(parent, inflater, this);
            default:
                throw new IllegalArgumentException("onCreateViewHolder() called with unknown viewType = " + viewType);
        }
    }

    /**
     * Routes a chosen contract. Event contracts with event trading enabled, bonds and
     * section-level contracts go to sectionSelected; all others go to onDerivativeClicked.
     * quickAddToWatchlist is passed through unchanged: ADD from the heart button, NONE from plain
     * taps.
     */
    public void onContractClicked(final ContractSection security, final Contract contract,
                           BriteZa.QuickAddToWatchlist quickAddToWatchlist) {

        final SecurityType secType = SecurityType.fromCode(contract.getSecType());

        if (SecurityType.isEventContract(secType) && FeaturesHelper.instance().isEventTraderEnabled()) {

            Logger.log("onDerivativeClicked: EventTrader: underlyingConid=" + security.getUnderlyingConid(), true);
            activity.sectionSelected(security, contract, quickAddToWatchlist);

        } else if (StringUtils.areEqual(secType, SecurityType.BOND) || contract.isSectionLevel()) {
            activity.sectionSelected(security, contract, quickAddToWatchlist);
        } else {
            activity.onDerivativeClicked(security, contract, quickAddToWatchlist);
        }
    }

    /**
     * Tells the activity which positions are selected now, keyed by the expanded entry's symbol or
     * by null.
     */
    public final void restoreExpanded()
    {
        String symbol = (expandedState == null) ? null :
                        expandedState.getSymbol();

        activity.setExpandedItemPositions(symbol, getSelectedPositionArray());
    }

    public String getExpandedKey() {
        return (expandedState == null) ? null :
                expandedState.getSymbol();
    }

    /**
     * Builds rows for the given sections. Restricted sections are left out of the shown list
     * unless highlightAll is set. The full list is kept in fullItems for applyExpansion.
     */
    public void setFilter(List<ContractSection> sections, Pattern pattern,
                   boolean highlight, int[] selectedPositions, boolean highlightAll, boolean disallowNoResults)
    {
        // Null sections mean no results at all: no rows are built and the adapter is marked empty.
        boolean tempEmpty = (sections == null);

        this.empty = tempEmpty;

        List<RowItem> rowItems = new ArrayList<>();

        if (!tempEmpty) {
            if (disallowNoResults) {
                // Only with disallowNoResults set, a leading row is added: a no-results row for an
                // empty section list, a header otherwise.
                rowItems.add(sections.isEmpty() ? new NoResultsRow() : new HeaderRow());
            }

            for (ContractSection security : sections) {
                rowItems.add(new SecurityRow(security, pattern, highlight, highlightAll, mode));
            }
        }

        // Copied before any ShowMoreRow is added, so fullItems and the shown list get their own
        // trailing rows.
        fullItems = new ArrayList<>(rowItems);

        String expandedKey = null;
        boolean foundExpanded = false;

        List<RowItem> selectedRowItems = new ArrayList<>();

        // Picks the rows for the shown list and remembers the permission key of the first section
        // that requires permission.
        for (RowItem row : rowItems) {

            if (row instanceof SecurityRow) {
                final ContractSection section = ((SecurityRow) row).getSecurity();

                if (highlightAll) {
                    selectedRowItems.add(row);
                } else if (!section.isRestricted()) {
                    selectedRowItems.add(row);
                }

                // Only the first permission-requiring section's key is kept, even if later
                // sections also need permission.
                if (!foundExpanded && section.requiresPermission()) {
                    expandedKey = section.getPermissionKey();

                    foundExpanded = true;
                }

            } else if (row instanceof HeaderRow || row instanceof NoResultsRow) {
                // Header and no-results rows always stay in the shown list.
                selectedRowItems.add(row);
            }
        }

        // Example: sections S1 and S2, S1 restricted and requiring permission, highlightAll false,
        // non-compact mode. The shown list becomes [S2, ShowMoreRow(key, false)], ending in a
        // show-more row, and fullItems becomes [S1, S2, ShowMoreRow(key, true)], ending in a
        // permission row.
        if (foundExpanded) {

            if (!FeatureFlags.isCompactTypeAhead()) {
                fullItems.add(new ShowMoreRow(expandedKey, true));
            }

            // When nothing is selectable, the full list is shown at once. A null selectedPositions
            // then shows fullItems with no expansion.
            if (selectedRowItems.isEmpty()) {
                applyExpansion(selectedPositions);
            } else {

                // In compact mode with highlightAll, no trailing row is added. Otherwise its
                // expanded flag follows highlightAll, giving a permission row when everything is
                // already shown and a show-more row when it is not.
                if (!FeatureFlags.isCompactTypeAhead() || !highlightAll) {
                    selectedRowItems.add(new ShowMoreRow(expandedKey, highlightAll));
                }
                setItems(selectedRowItems, selectedPositions);
            }
        } else {
            // Without a permission-requiring section, neither list gets a trailing row.
            setItems(selectedRowItems, selectedPositions);
        }
    }

    /**
     * Holder for a section's top row, showing the symbol, company name, exchange and trading name
     * with search matches highlighted, plus an optional chevron that expands the section.
     */
    public static class ExpandableContractHolder extends BaseHolder {
        public final TextView symbolView;
        public final TextView companyNameView;
        public final TextView exchangeView;
        public final TextView hyphenView;
        public final TextView extPosHolderView;
        public final ForegroundColorSpan highlightColor;
        public final StyleSpan boldStyle;

        public ExpandableContractHolder(ViewGroup parent, LayoutInflater inflater, QueryContractAdapter adapter, boolean showChevron) {
            super(inflater.inflate(R.layout.query_contract_type_ahead_header, parent, false), adapter);

            this.symbolView = (TextView) itemView.findViewById(R.id.symbol);
            this.companyNameView = (TextView) itemView.findViewById(R.id.company_name);
            this.exchangeView = (TextView) itemView.findViewById(R.id.exchange);
            this.hyphenView = (TextView) itemView.findViewById(R.id.hyphen);
            this.extPosHolderView = (TextView) itemView.findViewById(R.id.ext_pos_holder);

            final View chevronView = itemView.findViewById(R.id.expand_chevron);
            // When showChevron is false the chevron is hidden and gets no listener, so a row tap
            // is the only action.
            BaseUIUtil.setVisibleOrGone(chevronView, showChevron);
            if (showChevron) {
                chevronView.setOnClickListener(this::onChevronClicked);
            }

            // One span of each kind is built per holder and reused on every bind.
            int color = BaseUIUtil.getCachedColor(parent.getContext(), R.attr.primary_text);

            this.highlightColor = new ForegroundColorSpan(color);
            this.boldStyle = new StyleSpan(Typeface.BOLD);
        }

        private void onChevronClicked(View v) {
            onExpandClicked();
        }

        @Override
        public void onItemTapped() {
            // -1 is treated as no current position, and the tap is ignored.
            if (getAdapterPosition() == -1) {
                return;
            }

            final QueryContractAdapter adapter = getAdapter();
            final SecurityRow row = (SecurityRow) adapter.getItemForPosition(getAdapterPosition());

            // A tap on the section row opens its first child contract, so the section needs at
            // least one child or get(0) throws.
            adapter.onContractClicked(
                    row.getSecurity(),
                    ((ContractRow) row.getChildNodes().get(0)).getContract(),
                    BriteZa.QuickAddToWatchlist.NONE);
        }

        @Override
        public void bind(Object node) {
            bindRow((SecurityRow) node);
        }

        /**
         * Runs the base tap handling instead of opening a contract, then reports the new selection
         * to the activity.
         */
        public final void onExpandClicked() {
            super.onItemTapped();
            restoreExpandedItems(getAdapter());
        }

        public void bindRow(SecurityRow row) {

            final Pattern pattern = row.getPattern();
            String searchSymbol = row.getSymbol();

            // The symbol goes into companyNameView with matches highlighted; that view is hidden
            // when the symbol is empty.
            if (StringUtils.isNotEmpty(searchSymbol)) {
                companyNameView.setVisibility(View.VISIBLE);
                AccountSelector.highlightMatches(companyNameView, searchSymbol, pattern, highlightColor, boldStyle);
            } else {
                companyNameView.setVisibility(View.GONE);
            }

            String exchangeValue = row.getCompanyName();

            // The company name text and its hyphen separator are shown or hidden together.
            if (StringUtils.isNotEmpty(exchangeValue)) {
                exchangeView.setText(exchangeValue);
                exchangeView.setVisibility(View.VISIBLE);
                hyphenView.setVisibility(View.VISIBLE);
            } else {
                exchangeView.setVisibility(View.GONE);
                hyphenView.setVisibility(View.GONE);
            }

            BaseUIUtil.bindTagLabel(extPosHolderView, row.getExchange());
            CharSequence fullName = BaseUIUtil.wrapTextForDirection(row.getTradingName());
            // toString drops any spans from the wrapped name before matches are highlighted.
            AccountSelector.highlightMatches(symbolView, fullName.toString(), pattern, highlightColor, boldStyle);
        }
    }

    /**
     * Trailing row that, when tapped, switches the list to fullItems and keeps the current
     * selections.
     */
    public static class ShowMoreHolder extends BaseHolder {
        public ShowMoreHolder(ViewGroup parent, LayoutInflater inflater, QueryContractAdapter adapter) {
            super(inflater.inflate(R.layout.query_contract_revel_all_search_result_row, parent, false), adapter);

            final View container = itemView.findViewById(R.id.show_more_container);

            // Horizontal padding is zeroed while top and bottom padding are kept.
            container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());
        }

        @Override
        public void bind(Object node) {
            bindShowMore((ShowMoreRow) node);
        }

        @Override
        public void onItemTapped() {
            QueryContractAdapter adapter = getAdapter();
            adapter.applyExpansion(adapter.getSelectedPositionArray());
        }

        public void bindShowMore(ShowMoreRow row) {
        }
    }

    /**
     * Trailing row with a link that opens trading permission settings for the section that needs
     * permission.
     */
    public static class TradingPermissionHolder extends BaseHolder {
        public final TextView permissionRequestLink;

        public TradingPermissionHolder(ViewGroup parent, LayoutInflater inflater, QueryContractAdapter adapter) {
            super(inflater.inflate(R.layout.query_contract_trading_permissons_row, parent, false), adapter);

            final View container = itemView.findViewById(R.id.trading_permission_row_container);

            container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());

            permissionRequestLink = (TextView) itemView.findViewById(R.id.permission_request_link);

            // The link text is an HTML string resource formatted with the theme accent color as
            // hex, then parsed into styled text.
            final String hexColor = BaseUIUtil.toHexColor(
                    BaseUIUtil.getCachedColor(itemView.getContext(), R.attr.colorAccent));

            //noinspection deprecation
            permissionRequestLink.setText(Html.fromHtml(
                    AndroidResources.getFormattedString(R.string.REQUEST_TRADING_PERMISSION,
                            hexColor)));
        }

        @Override
        public void bind(Object node) {
            bindPermission((ShowMoreRow) node);
        }

        public final void onPermissionLinkClicked(ShowMoreRow row, View view) {
            // The expand key is the permission key that setFilter took from the first section
            // requiring permission.
            openPermissionSettingsFor(getAdapter(), row.getExpandKey());
        }

        public void bindPermission(ShowMoreRow row) {
            // The listener is replaced on each bind so that it captures the current row's key.
            permissionRequestLink.setOnClickListener(view -> onPermissionLinkClicked(row, view));
        }
    }

    /**
     * Header row whose texts are set once at creation; binding changes nothing.
     */
    public static class HeaderHolder extends BaseHolder {
        public HeaderHolder(ViewGroup parent, LayoutInflater inflater, QueryContractAdapter adapter) {
            super(inflater.inflate(R.layout.type_ahead_search_header, parent, false), adapter);

            TextView headerTV = itemView.findViewById(R.id.header);
            TextView subheaderTV = itemView.findViewById(R.id.subheader);

            headerTV.setText(AndroidResources.getString(R.string.TYPE_AHEAD_HEADER_TEXT));
            subheaderTV.setText(AndroidResources.getString(R.string.TYPE_AHEAD_SUB_HEADER_TEXT));
        }

        @Override
        public void bind(Object node) {
            bindHeader((HeaderRow) node);
        }

        public void bindHeader(HeaderRow row) {
        }
    }

    /**
     * Row shown when the search returns no sections.
     */
    public static class NoResultsHolder extends BaseHolder {
        public NoResultsHolder(ViewGroup parent, LayoutInflater inflater, QueryContractAdapter adapter) {
            super(inflater.inflate(R.layout.type_ahead_no_results, parent, false), adapter);

            LinkTextView tv = itemView.findViewById(R.id.no_result_details);
            tv.setText(BaseUIUtil.htmlToSpanned(AndroidResources.getString(R.string.NO_RESULTS_DETAILS)), TextView.BufferType.SPANNABLE);
            // Link clicks in the details text open the FAQ entry on searching more effectively.
            tv.linkClickCallback(NoResultsHolder::openSearchMore, true);
        }

        private static void openSearchMore() {
            FaqLinkUtils.openFaqWithTagId("contract_search_more_effective", R.string.SEARCHING_PRODUCTS_ON_OUR_PLATFORMS);
        }

        @Override
        public void bind(Object node) {
            bindNoResults((NoResultsRow) node);
        }

        public void bindNoResults(NoResultsRow row) {
        }
    }

    /**
     * Holder for the last child of a section: it adds card_offset to the bottom padding and colors
     * its container by the section's restriction.
     */
    public static class IndentedDerivativeHolder extends DerivativeHolder {
        public final View itemContainer;

        public IndentedDerivativeHolder(ViewGroup parent, LayoutInflater inflater, QueryContractAdapter adapter) {
            super(parent, inflater, adapter);
            final int cardOffset = AndroidResources.getDimensionPixels(R.dimen.card_offset);
            itemContainer = itemView.findViewById(R.id.item_container);
            itemContainer.setPadding(
                    itemView.getPaddingStart(),
                    itemView.getPaddingTop(),
                    itemView.getPaddingEnd(),
                    itemView.getPaddingBottom() + cardOffset);

        }

        @Override
        public void bind(Object node) {
            bindContract((ContractRow) node);
        }

        @Override
        public void bindContract(ContractRow row) {
            super.bindContract(row);
            // This background shows whether the section is restricted; the base bind sets the
            // tradability background on a different view.
            final boolean isContractHidden = row.getSecurity().isRestricted();
            final int background = isContractHidden ? restrictedBackground : enabledBackground;
            itemContainer.setBackgroundResource(background);
        }
    }

    /**
     * Holder for one contract under a section, with a row tap that opens the contract and an
     * optional heart button.
     */
    public static class DerivativeHolder extends BaseHolder {
        public final TextView derivativeNameView;
        public final View heartButton;
        public final View clickableContainer;

        public DerivativeHolder(ViewGroup parent, LayoutInflater inflater, QueryContractAdapter adapter) {
            super(inflater.inflate(R.layout.query_contract_type_ahead_derivative, parent, false), adapter);

            derivativeNameView = (TextView) itemView.findViewById(R.id.derivative_name);
            heartButton = itemView.findViewById(R.id.hearth_button);
            clickableContainer = itemView.findViewById(R.id.clickable_container);
        }

        @Override
        public void bind(Object node) {
            bindContract((ContractRow) node);
        }

        public final void onRowClicked(View view) {
            if (getAdapterPosition() == -1) {
                return;
            }

            final QueryContractAdapter adapter = getAdapter();
            final ContractRow row = (ContractRow) adapter.getItemForPosition(getAdapterPosition());
            adapter.onContractClicked(
                    row.getSecurity(),
                    row.getContract(),
                    BriteZa.QuickAddToWatchlist.NONE);
        }

        public final void onHeartClicked(View view) {
            if (getAdapterPosition() == -1) {
                return;
            }

            final QueryContractAdapter adapter = getAdapter();
            final ContractRow row = (ContractRow) adapter.getItemForPosition(getAdapterPosition());
            // Same as a row tap but passes ADD, so the contract is flagged for adding to a
            // watchlist.
            adapter.onContractClicked(
                    row.getSecurity(),
                    row.getContract(),
                    BriteZa.QuickAddToWatchlist.ADD);
        }

        public void bindContract(ContractRow row) {
            final String contractName = row.getDisplayName();

            derivativeNameView.setText(contractName);

            final boolean tradable = row.isTradable();

            // Untradable contracts get the restricted background but keep their click listener.
            clickableContainer.setBackgroundResource(tradable ? enabledBackground : restrictedBackground);
            clickableContainer.setOnClickListener(this::onRowClicked);

            // The heart appears only for highlighted rows whose security type is in
            // WATCHLIST_CONTRACT_TYPES; listeners are set on each bind because holders are reused.
            if (row.isHighlighted() && ContractSearchAdapter2.WATCHLIST_CONTRACT_TYPES.contains(row.getConidKey())) {
                heartButton.setVisibility(View.VISIBLE);
                heartButton.setOnClickListener(this::onHeartClicked);
            } else {
                heartButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared base that gives each holder the two row background drawables and typed access to its
     * adapter.
     */
    public static abstract class BaseHolder extends BindableSelectionAdapter.BindableViewHolder {
        public final int enabledBackground;
        public final int restrictedBackground;

        public BaseHolder(View view, SelectionAdapter owner) {
            super(view, owner);
            this.enabledBackground = R.drawable.enabled_sec_type_row_background;
            this.restrictedBackground = R.drawable.restricted_sec_type_row_background;
        }

        public QueryContractAdapter getAdapter() {
            // owner is cast, so every holder must be created with a QueryContractAdapter.
            return (QueryContractAdapter) owner;
        }
    }
}
