/*
 * Lists contract search results as cards, one per contract section, below the base adapter's
 * spacer row. setItems decides which sections are visible, with restricted ones hidden unless all
 * are shown; it also collects local-search matches and may auto-select a lone result. getItemCount
 * and getItemViewType then lay out optional search rows, the cards, and a trailing row that either
 * reveals hidden sections or links to trading permission settings. bindItemViewHolder maps each
 * position back to its section. Clicks end in the hosting activity through selectSection, a
 * local-search exit or the permission settings screen.
 */
package zenralio.activity.selectcontract;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contracts2.ConidEx;
import app.contracts2.ContractAttributes;
import app.contracts2.ContractSection;
import app.contracts2.SecurityType;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import contract.Contract;
import contract.BriteZa.QuickAddToWatchlist;
import contract.OptionsWizardMode;

import control.AppConfig;
import control.FeatureFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import utils.ArrayUtils;
import utils.Logger;
import utils.ObjectFilter;

import strings.StringUtils;

public class ContractSearchAdapter2 extends BaseContractAdapter {
    /**
     * Security type codes whose contract rows get a watchlist button in bindCard; rows of any
     * other type hide it.
     */
    public static final Set WATCHLIST_CONTRACT_TYPES = ImmutableSets.of(
        SecurityType.INDEX.getCode(),
        SecurityType.STOCK.getCode(),
        SecurityType.CFD.getCode(),
        SecurityType.COMMODITY.getCode(),
        SecurityType.INDEX_OPTION.getCode(),
        SecurityType.WARRANT.getCode(),
        SecurityType.BOND.getCode(),
        SecurityType.FUND.getCode(),
        SecurityType.FOREX.getCode(),
        SecurityType.CRYPTO.getCode()
    );
    /**
     * Passed to each card holder as showWatchlist; the button also needs the contract type to be
     * in WATCHLIST_CONTRACT_TYPES.
     */
    public final boolean watchlistEnabled;
    /**
     * A non-null keyword adds search rows above the cards; null gives only the spacer and the
     * cards.
     */
    public final String searchKeyword;
    /**
     * Format string for the search title row; the uppercased keyword is substituted into it.
     */
    public final String localSearchLabel;
    /**
     * With a keyword, chooses between one row per local match (true) and a single title row
     * (false).
     */
    public final boolean isLocalSearch;
    /**
     * Told when every section becomes visible, either because filtering left none or because the
     * show-more row was tapped.
     */
    public final EmptyListListener sectionListener;
    /**
     * Used for the strips above and below a card's contract rows: backgroundColor when the first
     * or last row is restricted, transparentColor otherwise.
     */
    public final int backgroundColor;
    public final int transparentColor;
    public final OptionsWizardMode wizardMode;
    /**
     * Sections that get a card; it stays null until setItems receives a non-empty list, and while
     * null getItemCount returns 0.
     */
    public List visibleSections;
    /**
     * Indexes into getItems(), not into visibleSections, of sections holding at least one stock
     * contract; filled only for local search.
     */
    public List localMatchIndexes = new ArrayList();
    /**
     * True when any section in the last list, shown or not, has a restricted contract; this is
     * what adds the trailing row in getItemCount.
     */
    public boolean hasRestrictedSection;
    /**
     * When false, restricted sections are left out; the flag is also passed to getVisibleContracts
     * when each card builds its rows.
     */
    public boolean showAllSections;
    /**
     * Set when setItems selects a lone result by itself; nothing in this class sets it back to
     * false.
     */
    public boolean autoSelected;

    public ContractSearchAdapter2(QueryContractActivity activity,
            String searchKeyword, boolean isLocalSearch, String localSearchLabel, boolean watchlistEnabled,
            boolean showAllSections, EmptyListListener sectionListener, OptionsWizardMode wizardMode) {
        super(activity);
        this.searchKeyword = searchKeyword;
        this.isLocalSearch = isLocalSearch;
        this.localSearchLabel = localSearchLabel;
        this.watchlistEnabled = watchlistEnabled;
        this.backgroundColor = BaseUIUtil.getCachedColor(activity, R.attr.bg_level_4);
        this.transparentColor = AndroidResources.getColor(R.color.transparent_black);
        this.showAllSections = showAllSections;
        this.sectionListener = sectionListener;
        this.wizardMode = wizardMode;
    }

    @Override
    public void setItems(List items) {
        // Recomputed from scratch on each call, so the filter result from the previous list does
        // not carry over.
        this.visibleSections = null;
        this.hasRestrictedSection = false;
        if (!Logger.isEmptyList(items)) {
            this.visibleSections = new ArrayList();

            // Example: sections A (open) and B (restricted) with showAllSections false give
            // visibleSections [A]; if B holds a restricted contract, hasRestrictedSection becomes
            // true as well.
            for (ContractSection section : (List<ContractSection>) items) {
                if (this.showAllSections) {
                    this.visibleSections.add(section);
                } else if (!section.isRestricted()) {
                    this.visibleSections.add(section);
                }

                if (section.hasRestrictedContract()) {
                    this.hasRestrictedSection = true;
                }
            }

            // If every section was restricted the list is empty, so all sections are shown instead
            // and the listener is told; this runs before super.setItems, so at that moment
            // getItems() still returns the previous list.
            if (this.visibleSections.isEmpty()) {
                this.revealAllSectionsAndNotify(items);
            }
        }

        super.setItems(items);
        // Local matches are counted against the full list, so a hidden restricted section can
        // still produce a local-search row.
        if (this.isLocalSearch) {
            this.localMatchIndexes.clear();
            // A section matches when ArrayUtils.findIndex finds any contract that passes
            // isTradableContract.
            ObjectFilter tradableFilter = (o) -> {
                return isTradableContract((Contract)o);
            };
            if (!Logger.isEmptyList(items)) {
                for(int i = 0; i < items.size(); ++i) {
                    ContractSection section = (ContractSection)items.get(i);
                    if (ArrayUtils.findIndex(section.getContracts(), tradableFilter) != -1) {
                        this.localMatchIndexes.add(i);
                    }
                }
            }
        }

        // Auto-select when a single visible section holds one contract and no derivative entry
        if (!this.showAllSections && AppConfig.getInstance().getSettings().isAutoSelectEnabled() && !Logger.isEmptyList(this.visibleSections) && this.visibleSections.size() == 1) {
            List contracts = ((ContractSection)this.visibleSections.get(0)).getContracts();
            boolean derivativeExists;
            // With the derivative check on, a futures or options entry in the list blocks
            // auto-selection; with it off, only the contract count matters.
            if (AppConfig.getInstance().getSettings().isDerivativeCheckEnabled()) {
                int futuresIndex = ArrayUtils.indexOf(contracts, new ContractSection.AttributeMatcher(ContractAttributes.FUTURES));
                int optionsIndex = ArrayUtils.indexOf(contracts, new ContractSection.AttributeMatcher(ContractAttributes.OPTIONS));
                derivativeExists = futuresIndex != -1 || optionsIndex != -1;
            } else {
                derivativeExists = false;
            }

            // Example: one visible section holding a single contract that matches neither futures
            // nor options turns on auto-subscribe for the activity's subscription and then selects
            // that contract with QuickAddToWatchlist.NONE.
            if (contracts.size() == 1 && !derivativeExists) {
                this.autoSelected = true;
                this.getActivity().getSubscription().setAutoSubscribe(true);
                this.selectSection((ContractSection)this.visibleSections.get(0), (Contract)contracts.get(0), QuickAddToWatchlist.NONE);
            }
        }

    }

    /**
     * Only stock contracts count as matches for local search; contracts of any other security type
     * never produce a local row.
     */
    public static boolean isTradableContract(Contract contract) {
        return SecurityType.STOCK.matchesCode(contract.getSecType());
    }

    /**
     * Does nothing when the adapter holds no activity.
     */
    private void openTradingPermissionSettings(String permissionKey) {
        AbstractContractSelectActivity activity = this.getActivity();
        if (activity != null) {
            activity.showTradingPermissionSettings(permissionKey);
        }
    }

    public boolean isAutoSelected() {
        return this.autoSelected;
    }

    /**
     * Card clicks, row clicks, watchlist clicks and auto-selection all reach the activity's
     * sectionSelected through this method.
     */
    public final void selectSection(ContractSection section, Contract contract, QuickAddToWatchlist watchlistAction) {
        this.getActivity().sectionSelected(section, contract, watchlistAction);
    }

    /**
     * Replaces the visible list and turns showAllSections on, which also changes which trailing
     * row getItemViewType reports; it does not notify the adapter itself, so the show-more click
     * calls notifyDataSetChanged after it.
     */
    public final void revealAllSectionsAndNotify(List sections) {
        this.visibleSections = sections;
        this.showAllSections = true;
        this.sectionListener.onListReset();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 3 is a search row, 4 the show-more row and 5 the trading-permission row; any other
        // type, 0 in getItemViewType, gets a contract card.
        if (viewType == 3) {
            View v = this.getInflater().inflate(R.layout.query_contract_local_search_card, parent, false);
            return new LocalSearchViewHolder(v);
        } else if (viewType == 4) {
            View v = this.getInflater().inflate(R.layout.query_contract_revel_all_search_result_row, parent, false);
            return new ShowMoreViewHolder(v);
        } else if (viewType == 5) {
            View v = this.getInflater().inflate(R.layout.query_contract_trading_permissons_row, parent, false);
            return new TradingPermissionViewHolder(v, this);
        } else {
            View v = this.getInflater().inflate(R.layout.query_contract_card, parent, false);
            return new ContractCardViewHolder(v, this.watchlistEnabled);
        }
    }

    /**
     * The position here has already been shifted past the spacer by the base adapter, so it starts
     * at 0 and must be mapped the same way getItemViewType lays out rows.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The show-more row sets up its click in its constructor and has nothing to bind.
        if (holder.getItemViewType() == 4) {
        } else if (holder.getItemViewType() == 5) {
            // The permission row always uses the first visible section's permission key.
            ContractSection contractSection = (ContractSection)this.visibleSections.get(0);
            ((TradingPermissionViewHolder)holder).bindContract(contractSection);
        } else {
            ContractSection section;
            if (this.searchKeyword != null && this.isLocalSearch) {
                // Example with two local matches: item positions 0 and 1 are local rows for the
                // getItems() entries at localMatchIndexes 0 and 1, and item position 2 is the card
                // for visibleSections index 0.
                if (position < this.localMatchIndexes.size()) {
                    section = (ContractSection)this.getItems().get((Integer)this.localMatchIndexes.get(position));
                    // The symbol and exchange text is passed to bindConid as the format, and the
                    // section's conid with its exchange becomes the key used on exit.
                    String textValue = section.getSymbol() + " " + section.getExchange();
                    ((LocalSearchViewHolder)holder).bindConid(textValue, this.searchKeyword, (new ConidEx(section.getConid(), section.getExchange())).toString());
                } else {
                    ((ContractCardViewHolder)holder).bindCard((ContractSection)this.visibleSections.get(position - this.localMatchIndexes.size()), this.getInflater());
                }
            } else if (position == 0 && this.searchKeyword != null) {
                ((LocalSearchViewHolder)holder).bindTitle(this.localSearchLabel, this.searchKeyword);
            } else {
                // With a keyword but no local search, item position 0 is the title row, so cards
                // start at item position 1 and the visibleSections index is the position minus
                // one.
                int idx = this.searchKeyword != null ? position - 1 : position;
                ((ContractCardViewHolder)holder).bindCard((ContractSection)this.visibleSections.get(idx), this.getInflater());
            }
        }

    }

    @Override
    public int getItemCount() {
        // Null until a non-empty list arrives, so nothing is shown, not even the spacer.
        if (this.visibleSections == null) {
            return 0;
        }
        // The trailing row is left out only when the feature flag is on and all sections are
        // shown; getItemViewType repeats this test and the two must stay in step.
        boolean doesnHaveRestrictedSection = FeatureFlags.isEnabled() && this.showAllSections ? false : true;

        // Example: 3 visible sections, a keyword without local search and a restricted section
        // with the flag off give 3 + 2 (spacer and title) + 1 = 6.
        int count = this.visibleSections.size();
        if (this.searchKeyword != null) {
            if (this.isLocalSearch) {
                // Spacer plus one row per local match.
                count += 1 + this.localMatchIndexes.size();
            } else {
                count += 2;
            }
        } else {
            count += 1;
        }

        if (this.hasRestrictedSection && doesnHaveRestrictedSection) {
           ++count;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        boolean noRestriction = FeatureFlags.isEnabled() && this.showAllSections ? false : true;
        // Position 0 is the spacer that the base adapter builds.
        if (position == 0) {
            return 1;
        } else if (position == this.getItemCount() - 1 && this.hasRestrictedSection && noRestriction) {
            if (this.showAllSections) {
                return 5;
            } else {
                return 4;
            }
        } else if (this.searchKeyword != null && this.isLocalSearch) {
            // Positions 1 up to the number of local matches are local rows; with 2 matches,
            // positions 1 and 2 are type 3 and position 3 is the first card.
            if (position < 1 + this.localMatchIndexes.size()) {
                return 3;
            } else {
                return 0;
            }
        } else {
            // Without local search, a keyword puts the title row at position 1.
            return this.searchKeyword != null && position == 1 ? 3 : 0;
        }
    }

    /**
     * Carries one section, contract and watchlist action, so different rows share the
     * selectSection path with different arguments.
     */
    public class ContractClickListener implements android.view.View.OnClickListener {
        public final ContractSection section;
        public final Contract contract;
        public final QuickAddToWatchlist watchlistAction;

        public ContractClickListener(ContractSection section, Contract contract, QuickAddToWatchlist watchlistAction) {
            this.section = section;
            this.contract = contract;
            this.watchlistAction = watchlistAction;
        }

        @Override
        public void onClick(View v) {
            ContractSearchAdapter2.this.selectSection(this.section, this.contract, this.watchlistAction);
        }
    }

    /**
     * Holds one card: a header with name, symbol and exchange, and a vertical list of contract
     * rows whose child views are reused from bind to bind.
     */
    public class ContractCardViewHolder extends RecyclerView.ViewHolder {
        public final View companyHeader;
        public final TextView symbolView;
        public final TextView companyView;
        public final TextView exchangeView;
        public final LinearLayout derivativesList;
        public final boolean showWatchlist;
        public final int normalRowBackground;
        public final int restrictedRowBackground;
        public final View topMargin;
        public final View bottomMargin;
        public TextView extPosView;

        public ContractCardViewHolder(View v, boolean showWatchlist) {
            super(v);
            this.companyHeader = v.findViewById(R.id.company_header);
            this.symbolView = (TextView)v.findViewById(R.id.symbol);
            this.companyView = (TextView)v.findViewById(R.id.company);
            this.extPosView = (TextView)v.findViewById(R.id.ext_pos_holder);
            BaseUIUtil.setDescriptionOrNull(this.companyView, R.string.COMPANY, "COMPANY");
            this.exchangeView = (TextView)v.findViewById(R.id.exchange);
            this.derivativesList = (LinearLayout)v.findViewById(R.id.derivativesList);
            BaseUIUtil.setDescriptionOrNull(this.derivativesList, R.string.DERIVATIVES_LIST, "DERIVATIVES_LIST");
            this.showWatchlist = showWatchlist;
            this.topMargin = v.findViewById(R.id.derivative_list_top_margin);
            this.bottomMargin = v.findViewById(R.id.derivative_list_bottom_margin);
            this.normalRowBackground = R.drawable.enabled_sec_type_row_background;
            this.restrictedRowBackground = R.drawable.restricted_sec_type_row_background;
        }

        /**
         * Returns the icon resource set on each row's item_img, chosen from the contract's
         * security type, its attribute code and the contract itself.
         */
        public final int getSectionColor(Contract contract) {
            return BaseUIUtil.getOrderTypeLabelRes(SecurityType.fromCode(contract.getSecType()), ContractAttributes.fromAttribute(contract.getAttributeCode()), contract);
        }

        public void bindCard(ContractSection section, LayoutInflater inflater) {
            // getFallbackName is used only when the primary name is null; if both are null the
            // company text ends up empty.
            String name = section.getName();
            if (name == null) {
                String fallbackName = section.getFallbackName();
                if (fallbackName != null) {
                    name = fallbackName;
                }
            }

            this.companyView.setText(name);
            String symbol = section.getSymbol();
            this.symbolView.setText(BaseUIUtil.wrapTextForDirection(symbol));
            BaseUIUtil.setDescriptionByMode(this.symbolView, symbol, "SYMBOL");
            String exchange = section.getExchange();
            this.exchangeView.setText(exchange);
            BaseUIUtil.setDescriptionByMode(this.exchangeView, exchange, "EXCHANGE");
            // Symbol and exchange are hidden together only when both are null or empty; if either
            // one has text, both stay shown.
            if ((symbol == null || symbol.length() == 0) && (exchange == null || exchange.length() == 0)) {
                this.exchangeView.setVisibility(View.GONE);
                this.symbolView.setVisibility(View.GONE);
            } else {
                this.exchangeView.setVisibility(View.VISIBLE);
                this.symbolView.setVisibility(View.VISIBLE);
            }

            if (!section.isRestricted()) {
                this.companyHeader.setBackgroundResource(this.normalRowBackground);
            } else {
                this.companyHeader.setBackgroundResource(this.restrictedRowBackground);
            }

            BaseUIUtil.bindTagLabel(this.extPosView, section.getExtPosition());
            // Builds the rows to show from the section's visible contracts and its full contract
            // list, with wizardMode passed through.
            List contracts = ContractSection.buildSections(section.getVisibleContracts(ContractSearchAdapter2.this.showAllSections), section.getContracts(), ContractSearchAdapter2.this.wizardMode);
            // With no rows, all row views are removed and the card shows only its header.
            if (contracts.isEmpty()) {
                Logger.warning("No section in TypeGroupSubsection. It is really weird.");
                this.derivativesList.removeAllViews();
            } else {
                // A positive difference means rows must be inflated and a negative one that extra
                // rows must be removed; example: 5 existing children and 3 contracts give -2, so
                // removeViews(3, 2) drops the last two.
                int childrenCount = contracts.size() - this.derivativesList.getChildCount();
                int i;
                if (childrenCount < 0) {
                    int from = this.derivativesList.getChildCount() + childrenCount;
                    int count = childrenCount * -1;
                    this.derivativesList.removeViews(from, count);
                }

                for(i = childrenCount; i > 0; --i) {
                    LinearLayout childView = (LinearLayout)inflater.inflate(R.layout.query_contract_card_item, (ViewGroup)null);
                    this.derivativesList.addView(childView);
                }

                // After the add or remove above, the child count equals the row count, so child i
                // always shows contract i.
                for(i = 0; i < contracts.size(); ++i) {
                    Contract contract = (Contract)contracts.get(i);
                    LinearLayout childView = (LinearLayout)this.derivativesList.getChildAt(i);
                    boolean isRestrictedContract = contract.isRestricted();
                    childView.setBackgroundResource(isRestrictedContract ? this.restrictedRowBackground : this.normalRowBackground);
                    if (i == 0) {
                        this.topMargin.setBackgroundColor(isRestrictedContract ? ContractSearchAdapter2.this.backgroundColor : ContractSearchAdapter2.this.transparentColor);
                    }

                    if (i == contracts.size() - 1) {
                        this.bottomMargin.setBackgroundColor(isRestrictedContract ? ContractSearchAdapter2.this.backgroundColor : ContractSearchAdapter2.this.transparentColor);
                    }

                    TextView textView = (TextView)childView.findViewById(R.id.item_txt);
                    String contractName = contract.getName();
                    // labelKey starts as the security type and is only passed to
                    // setDescriptionByMode.
                    String labelKey = contract.getSecType();
                    // For BAG contracts the key comes from comparing the row name with localized
                    // strings: futures spread, spread template, the two futures option chain
                    // names, the combo builder and strategy names, and the options wizard each map
                    // to a fixed key. Any other BAG row uses getAltType when it is not empty and
                    // otherwise keeps the security type.
                    if (StringUtils.isEqual(labelKey, SecurityType.BAG.toString())) {
                        if (StringUtils.isEqual(AndroidResources.getString(R.string.FUTURES_SPREAD), contractName)) {
                            labelKey = "FUT_SPREAD";
                        } else if (StringUtils.isEqual(AndroidResources.getString(R.string.SPREAD_TEMPLATE), contractName)) {
                            labelKey = "SPREAD_TEMPLATE";
                        } else if (!StringUtils.isEqual(AndroidResources.getString(R.string.FUTURES_OPTION_CHAIN), contractName) && !StringUtils.isEqual(AndroidResources.getString(R.string.FUTURES_OPTION_CHAIN_SPREADS), contractName)) {
                            if (!StringUtils.isEqual(AndroidResources.getString(R.string.OPTION_CHAIN_COMBO_BUILDER), contractName) && !StringUtils.isEqual(AndroidResources.getString(R.string.OPTION_CHAIN_STRATEGY), contractName)) {
                                if (StringUtils.isEqual(AndroidResources.getString(R.string.OPTION_WIZARD), contractName)) {
                                    labelKey = "OPTIONS_WIZARD";
                                } else if (StringUtils.isNotEmpty(contract.getAltType())) {
                                    labelKey = contract.getAltType();
                                }
                            } else {
                                labelKey = "OPTION_CHAIN_COMBO_BUILDER";
                            }
                        } else {
                            labelKey = "FUTURES_OPTION_CHAIN";
                        }
                    }

                    textView.setText(contractName);
                    BaseUIUtil.setDescriptionByMode(textView, contractName, labelKey);
                    ImageView iconView = (ImageView)childView.findViewById(R.id.item_img);
                    iconView.setImageResource(this.getSectionColor(contract));
                    // Tapping the row selects the contract with no watchlist action; the heart
                    // button, when shown, selects it with ADD.
                    View.OnClickListener listener = new ContractClickListener(section, contract, QuickAddToWatchlist.NONE);
                    childView.setOnClickListener(listener);
                    View watchlistButton = childView.findViewById(R.id.hearth_button);
                    if (this.showWatchlist && ContractSearchAdapter2.WATCHLIST_CONTRACT_TYPES.contains(contract.getSecType())) {
                        watchlistButton.setVisibility(View.VISIBLE);
                        listener = new ContractClickListener(section, contract, QuickAddToWatchlist.ADD);
                        watchlistButton.setOnClickListener(listener);
                    } else {
                        watchlistButton.setVisibility(View.GONE);
                    }
                }

                // Tapping the header selects the first built row.
                this.companyHeader.setOnClickListener(new ContractClickListener(section, (Contract)contracts.get(0), QuickAddToWatchlist.NONE));
            }
        }
    }

    /**
     * The tap shows every section and redraws the whole list. The trailing row then becomes the
     * permission link when the feature flag is off, or goes away when the flag is on.
     */
    public class ShowMoreViewHolder extends RecyclerView.ViewHolder {
        public ShowMoreViewHolder(View v) {
            super(v);
            View button = v.findViewById(R.id.show_more_results);
            android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContractSearchAdapter2.this.revealAllSectionsAndNotify(ContractSearchAdapter2.this.getItems());
                    ContractSearchAdapter2.this.notifyDataSetChanged();
                }
            };
            button.setOnClickListener(listener);
        }
    }

    /**
     * Used both for the title row of a keyword search and for each local-match row; a click leaves
     * the activity by conid when one is bound, and by keyword otherwise.
     */
    public class LocalSearchViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public String searchKey;
        public String conid;

        public LocalSearchViewHolder(View view) {
            super(view);
            this.titleView = (TextView)view.findViewById(R.id.text);
            android.view.View.OnClickListener clickListener = (v) -> {
                this.onItemClick(v);
            };
            view.setOnClickListener(clickListener);
        }

        private void onItemClick(View v) {
            this.exitLocalSearch();
        }

        private void exitLocalSearch() {
            if (this.conid != null) {
                ContractSearchAdapter2.this.getActivity().exitActivityForLocalSearchByConidEx(this.conid);
            } else {
                ContractSearchAdapter2.this.getActivity().exitActivityForLocalSearch(this.searchKey);
            }

        }

        /**
         * Example: a label with one %s and the keyword abc show the label with ABC in place of %s;
         * conid is cleared so a recycled holder does not keep an earlier match.
         */
        public void bindTitle(String format, String searchKey) {
            this.titleView.setText(String.format(format, BaseUIUtil.wrapTextForDirection(searchKey.toUpperCase())));
            this.searchKey = searchKey;
            this.conid = null;
        }

        public void bindConid(String format, String searchKey, String conid) {
            this.bindTitle(format, searchKey);
            // Set after bindTitle because bindTitle clears it.
            this.conid = conid;
        }
    }

    /**
     * Static, so it reaches the adapter through the reference passed in rather than through an
     * outer instance.
     */
    public static class TradingPermissionViewHolder extends RecyclerView.ViewHolder {
        public final TextView permissionLinkView;
        public final ContractSearchAdapter2 adapter;

        public TradingPermissionViewHolder(View view, ContractSearchAdapter2 adapter) {
            super(view);
            this.adapter = adapter;
            this.permissionLinkView = (TextView)view.findViewById(R.id.permission_request_link);
            // The link text is HTML built from a formatted string that receives the theme accent
            // color as hex.
            this.permissionLinkView.setText(Html.fromHtml(AndroidResources.getFormattedString(R.string.REQUEST_TRADING_PERMISSION, BaseUIUtil.toHexColor(BaseUIUtil.getCachedColor(view.getContext(), R.attr.colorAccent)))));
        }

        /**
         * The click is set again on every bind, so it opens settings for the permission key of the
         * section bound last.
         */
        public void bindContract(ContractSection contract) {
            android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradingPermissionViewHolder.this.adapter.openTradingPermissionSettings(contract.getPermissionKey());
                }
            };
            this.permissionLinkView.setOnClickListener(listener);
        }
    }

    /**
     * Implemented by the owner to react when all sections become visible.
     */
    public interface EmptyListListener {
        void onListReset();
    }
}
