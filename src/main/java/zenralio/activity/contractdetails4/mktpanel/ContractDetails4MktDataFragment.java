/*
 * Shows a contract's market data as a horizontal grid of cells, with a second tab that shows the
 * underlying contract's bid/ask panel and its own grid. onViewCreatedGuarded builds the main grid
 * and the tab listener. Each updateFromRecordUi refreshes the grid, shows or hides the tab strip,
 * and lazily creates the UnderLyingPanel together with the subscription's record binder for the
 * underlying symbol. That binder subscribes to the underlying record and sends updates back
 * through refreshUnderLyingUi into the panel, while subscription activation and deactivation
 * subscribe and unsubscribe it. The chosen tab is kept both in the saved instance state and in a
 * persistent user setting.
 */
package zenralio.activity.contractdetails4.mktpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails4.ContractDetails4BaseFragment;
import zenralio.activity.contractdetails4.ContractDetails4Fragment;
import zenralio.activity.contractdetails4.RecordFragmentBinder;
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.ui.table.TableFactory;
import zenralio.shared.ui.table.TableModel;
import zenralio.shared.ui.UnderlyingBidAskPanel;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.util.TradingUtils;

import contract.ContractDetailsBuilder;

import column.WebAppColumnsDescriptorWrapper;

import com.google.android.material.tabs.TabLayout;

import app.contracts2.ContractDetails;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.MktDataChangesSet;
import control.Record;

import java.util.List;

import marketdata.IntFlags;

import mktdata.GridSpacingDecoration;
import app.columns.MktDataAdapter;

import org.json.JSONException;

import portfolio.PartFlags;

import app.resources.AndroidResources;

import app.contractdetails.ContractDetails4SectionSubscription;

import app.contracts.select.ContractSelectedParcelable;

import app.android.ServiceLocator;

import strings.StringUtils;

import utils.Logger;

/**
 * The subscription made in createSubscriptionImpl owns the underlying record binder, while the
 * fragment holds only view-bound state, which onDestroyViewGuarded clears.
 */
public class ContractDetails4MktDataFragment extends ContractDetails4BaseFragment<ContractDetails4MktDataFragment.MktDataSubscription> {
    /**
     * Key for the selected tab index, written in onSaveInstanceGuarded and read back at the end of
     * onViewCreatedGuarded.
     */
    private static final String BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION = "BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION";
    /**
     * Stays null when WebAppColumnsDescriptorWrapper does not support the security type; the grid
     * then gets no adapter and every adapter call below is skipped.
     */
    private MktDataAdapter m_mktDataAdapter;
    private RecyclerView m_mktGridRecyclerView;
    private TabLayout m_underLyingTabLayout;
    /**
     * Created on the first record with a non-empty display symbol and reset to null when the view
     * is destroyed, so it is rebuilt against the new view.
     */
    private UnderLyingPanel m_mainContractController;
    private View m_underLyingContainer;
    /**
     * Read at click time inside the main adapter's callback, so registering it after the view is
     * created still takes effect.
     */
    private Runnable m_expanderClickListener;

    /**
     * Views and adapter for the underlying tab; the adapter stays null until bind finds an
     * underlying record, and refreshAdapter and refreshUi do nothing to it before then.
     */
    public class UnderLyingPanel {
        public final UnderlyingBidAskPanel bidAskPanel;
        public final RecyclerView recyclerView;
        public MktDataAdapter adapter;
        public final ContractDetails4SectionSubscription subscription;

        public UnderLyingPanel(View root, ContractDetails4SectionSubscription subscription) {
            bidAskPanel = new UnderlyingBidAskPanel(root, fragmentLogic().getColumnProvider());

            recyclerView = root.findViewById(R.id.under_lying_mkt_data_list);
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            // In horizontal orientation the span count is the number of rows, so this grid starts
            // with two rows and refreshAdapter may change it to one.
            GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    MktDataAdapter adapter = UnderLyingPanel.getUnderlyingAdapter(UnderLyingPanel.this);
                    if (adapter != null) {
                        int itemViewType = adapter.getItemViewType(position);
                        if (itemViewType == Integer.MAX_VALUE) {
                            // this item type takes the whole span
                            return layoutManager.getSpanCount();
                        } else {
                            // Every other item fills a single row cell.
                            return 1;
                        }
                    } else {
                        return -1;
                    }
                }
            });
            recyclerView.setLayoutManager(layoutManager);

            // The click lambda below uses the constructor parameter, which is the same object
            // stored here.
            this.subscription = subscription;

            View subPricePanel = root.findViewById(R.id.under_lying_contract_sub_price_panel);
            // Tapping the sub price panel opens the underlying contract's details.
            subPricePanel.setOnClickListener(clicked -> onSubPriceClicked(subscription, root, clicked));
        }

        public static MktDataAdapter getUnderlyingAdapter(UnderLyingPanel $this) {
            return $this.adapter;
        }

        /**
         * Picks the table for the main contract's security type and sizes the grid by its rows:
         * with 4 rows or fewer it uses one row, otherwise two, e.g. 6 rows gives span 2. Nothing
         * changes when no table exists for the code or when bind has not yet created the adapter.
         */
        public void refreshAdapter() {
            final ContractDetailsData cdData = subscription.getCdData();
            SecurityType securityType = cdData.getSecurityType();
            TableModel table = TableFactory.createTableOrNull(securityType.getCode());
            if (null != table) {
                if (adapter != null) {
                    adapter.setTable(table);
                    recyclerView.setAdapter(adapter);
                    List rows = table.getRows();
                    if (rows.size() <= 4) {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.setSpanCount(1);
                    } else {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.setSpanCount(2);
                    }
                }
            }
        }

        /**
         * Builds the adapter once, on the underlying record found by display symbol; later calls,
         * or calls with an empty symbol, leave the existing adapter untouched.
         */
        public void bind(Record mainRecord) {
            String displaySymbol = TradingUtils.getDisplaySymbol(mainRecord);
            if (StringUtils.isNotEmpty(displaySymbol) && (adapter == null)) {
                final Record underlyingRecord = AppConfig.getInstance().findRecord(displaySymbol);
                adapter = new MktDataAdapter(ContractDetails4MktDataFragment.this.requireActivity(), underlyingRecord, () -> onRefresh());
                refreshAdapter();
            }
        }

        public static void onRefresh() {
        }

        /**
         * Reads the underlying conid from the main contract and looks up its record, then passes
         * the symbol, the exchange and a runnable that builds the intent from that record to the
         * opener. With an empty conid it only logs a warning.
         */
        public final void onSubPriceClicked(ContractDetails4SectionSubscription opener, View root, View clicked) {
            String underlyingConid = subscription.getCdData().getMainContract().getUnderlyingConid();
            if (StringUtils.isNotEmpty(underlyingConid)) {
                final Record record = AppConfig.getInstance().findRecord(underlyingConid);
                opener.openContractDetails(
                        record.getSymbol(),
                        record.getExchange(),
                        () -> openContractDetailsFromRecord(record, root),
                        false);
            } else {
                Logger.warn("Underlying conId is null, underlying contract cannot be opened.");
            }
        }

        /**
         * Copies the ticker and exchange into the builder, plus the underlying and company name
         * only when the record has contract details, then starts the contract details activity
         * with the parcelable under the extra key, using the view's context.
         */
        public static void openContractDetailsFromRecord(Record record, View view) {
            final ContractDetailsBuilder contractBuilder = new ContractDetailsBuilder(record.getTicker());
            final ContractDetails recordCD = record.getContractDetails();
            if (recordCD != null) {
                contractBuilder.setUnderlying(recordCD.getUnderlying());
                contractBuilder.setCompanyName(recordCD.getCompanyName());
            }
            contractBuilder.setExchange(record.getExchange());

            final Context context = view.getContext();
            final Intent intent = new Intent(context, ServiceLocator.getActivityRouter().getContractDetailsActivityClass());
            intent.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(contractBuilder));
            context.startActivity(intent);
        }

        /**
         * The adapter is refreshed only once bound, but the bid/ask panel is updated on every
         * call.
         */
        public void refreshUi(Record record) {
            if (adapter != null) {
                adapter.refresh();
            }
            bidAskPanel.updateFromRecord(record);
        }
    }

    /**
     * Keeps the underlying record binder across fragment attach and detach, and ties its market
     * data subscription to the section's activation state.
     */
    static public class MktDataSubscription extends ContractDetails4SectionSubscription {
        public RecordFragmentBinder m_presenter;

        public MktDataSubscription(BaseSubscription.SubscriptionKey subscriptionKey, ContractDetails4SectionFragLogic parentLogic, ContractDetailsData cdData, ContractDetails4SectionDescriptor sectionDescriptor) {
            super(subscriptionKey, parentLogic, cdData, sectionDescriptor);
        }

        @Override
        public void onFragmentDetached(BaseActivityCallbacks fragment) {
            // The binder is detached before the base class detaches and attached after it
            // attaches, so it is tied to the fragment only while the subscription is attached.
            if (null != m_presenter) {
                m_presenter.detachFragment();
            }
            super.onFragmentDetached(fragment);
        }

        @Override
        public void onFragmentAttached(BaseActivityCallbacks fragment) {
            super.onFragmentAttached(fragment);
            if (null != m_presenter) {
                m_presenter.attachFragment((ContractDetails4Fragment) fragment);
            }
        }

        /**
         * The flag provider reads the section descriptor with the current cdData each time it is
         * asked, so later cdData changes are reflected in the flags.
         */
        @Override
        public RecordFragmentBinder createPresenter(Record symbolRecord, IntFlags mktDataPanelSubs, PartFlags portPos) {
            return new RecordFragmentBinder(symbolRecord, new RecordFragmentBinder.FlagProvider() {
                @Override
                public PartFlags getPortfolio() {
                    return getSectionDescriptor().sectionPartitionFlags(getCdData());
                }

                @Override
                public IntFlags getMktFlags() {
                    return getSectionDescriptor().sectionMktDataFlags(getCdData());
                }
            });
        }

        @Override
        public void onActivated() {
            // The null check covers activation before initRecordBinder has created the binder.
            if (null != m_presenter) {
                m_presenter.subscribe();
            }
        }

        @Override
        public void onDeactivated() {
            if (null != m_presenter) {
                m_presenter.unsubscribe();
            }

        }

        /**
         * Creates the binder at most once, for the record found by display symbol. Its subscribe
         * saves the record to AppConfig when subscribeInternal returns true, and its updates go to
         * refreshUnderLyingUi, so the attached fragment must be a ContractDetails4MktDataFragment.
         * The binder subscribes right away instead of waiting for onActivated.
         */
        public void initRecordBinder(Record contractDetailsData) {
            String displaySymbol = TradingUtils.getDisplaySymbol(contractDetailsData);
            if ((m_presenter == null) && StringUtils.isNotEmpty(displaySymbol)) {
                final Record record = AppConfig.getInstance().findRecord(displaySymbol);

                m_presenter = new RecordFragmentBinder(record, createMktFlags()) {
                    @Override
                    public void subscribe() {
                        final Record record = getRecord();
                        if (record.subscribeInternal(getRecordListener(), true)) {
                            AppConfig.getInstance().saveRecord(record);
                        }
                    }

                    @Override
                    public void updateFragment(ContractDetails4Fragment fragment, Record rec, MktDataChangesSet changes) {
                        ContractDetails4MktDataFragment.refreshUnderLyingUi((ContractDetails4MktDataFragment) fragment, rec);
                    }
                };

                // If a fragment is already known it is attached now so the first update reaches
                // the view; otherwise the attach happens later in onFragmentAttached.
                ContractDetails4Fragment contractDetails4Fragment = getPresenter().getFragment();
                if (contractDetails4Fragment != null) {
                    m_presenter.attachFragment(contractDetails4Fragment);
                }

                m_presenter.subscribe();
            }
        }

        /**
         * Starts from TradingUtils.COLUMN_IDS and adds the table's market data tags when a table
         * exists for the security type; without one only the base ids are requested.
         */
        public final IntFlags createMktFlags() {
            final IntFlags ret = new IntFlags(TradingUtils.COLUMN_IDS);
            final SecurityType securityType = getCdData().getSecurityType();
            final TableModel table = TableFactory.createTableOrNull(securityType.getCode());
            if (null != table) {
                ret.addAll(table.getMktDataTags());
            }
            return ret;
        }

        @Override
        public String loggerName() {
            return "ContractDetails4MktDataFragmentSubscription";
        }
    }

    /**
     * Each subscription gets the section descriptor of the parent logic it is created for.
     */
    @Override
    public MktDataSubscription createSubscriptionImpl(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic parentLogic, ContractDetailsData cdData, Object... args) {
        return new MktDataSubscription(key, parentLogic, cdData, parentLogic.getSectionDescriptor());
    }

    public ContractDetails4MktDataFragment() {
    }

    /**
     * Static accessors used by the anonymous listeners below to read the fragment's fields.
     */
    static public MktDataAdapter getMktDataAdapter(ContractDetails4MktDataFragment $this) {
        return $this.m_mktDataAdapter;
    }

    static public RecyclerView getMktGridRecyclerView(ContractDetails4MktDataFragment $this) {
        return $this.m_mktGridRecyclerView;
    }

    static public View getUnderLyingContainer(ContractDetails4MktDataFragment $this) {
        return $this.m_underLyingContainer;
    }

    /**
     * Entry point used by the binder's updateFragment to reach the private update method.
     */
    static public void refreshUnderLyingUi(ContractDetails4MktDataFragment $this, Record record) {
        $this.updateUnderLyingUiFromRecord(record);
    }

    /**
     * Refreshes the main grid first, then sets the tab strip's visibility, then creates or rebinds
     * the underlying panel, which also sets the selected tab.
     */
    @Override
    public void updateFromRecordUi(Record contractDetailsData, MktDataChangesSet changes) {
        if (m_mktDataAdapter != null) {
            m_mktDataAdapter.refresh();
        }
        BaseUIUtil.setVisibleOrGone(m_underLyingTabLayout, showUnderlyingSwitch(contractDetailsData));
        initUnderLyingPanelIfNeeded(contractDetailsData);
    }

    /**
     * Sizes the main grid at one row per four table rows, rounded up, for 1 to 16 rows; e.g. 10
     * rows gives 10/4 = 2 plus 1 for the remainder, so 3 rows. An empty table or more than 16 rows
     * uses 4 rows. Does nothing when there is no main adapter.
     */
    private void initMktDataPanelDataSet() {
        final ContractDetailsData cdData = fragmentLogic().getCdData();
        SecurityType securityType = cdData.getSecurityType();
        if (m_mktDataAdapter != null) {
            TableModel table = TableFactory.createTable(securityType.getCode());
            List rows = table.getRows();
            m_mktDataAdapter.setTable(table);
            if (rows.size() != 0 && rows.size() <= 16) {
                GridLayoutManager layoutManager1 = (GridLayoutManager) m_mktGridRecyclerView.getLayoutManager();
                // one span per four rows, rounded up
                int siz = rows.size();
                int pad = (rows.size() % 4 == 0) ? 0 : 1;
                int spanCount = siz/4 + pad;
                layoutManager1.setSpanCount(spanCount);
            } else {
                GridLayoutManager layoutManager1 = (GridLayoutManager) m_mktGridRecyclerView.getLayoutManager();
                layoutManager1.setSpanCount(4);
            }
        }
    }

    @Override
    public String loggerName() {
        return "ContractDetails4MktDataFragment";
    }

    /**
     * After a contract selection returns OK, both grids are rebuilt for the current security type
     * and the subscription reloads its data.
     */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ResultCodes.REQUEST_CODE_CONTRACT) {
            if (resultCode == Activity.RESULT_OK) {
                initMktDataPanelDataSet();
                if (null != m_mainContractController) {
                    m_mainContractController.refreshAdapter();
                }
                getSubscription().refreshData();
            }
        }
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_4_mkt_data_panel, container, false);
    }

    /**
     * Detaches the adapter and drops every view reference, so the next onViewCreatedGuarded and
     * updateFromRecordUi build fresh ones, including a new underlying panel for the new container.
     */
    @Override
    public void onDestroyViewGuarded() {
        if (null != m_mktGridRecyclerView) {
            m_mktGridRecyclerView.setAdapter(null);
            m_mktGridRecyclerView = null;
        }
        m_mktDataAdapter = null;
        m_mainContractController = null;
        m_underLyingTabLayout = null;
        m_underLyingContainer = null;

        super.onDestroyViewGuarded();
    }

    /**
     * The tab index is saved only while the view exists.
     */
    @Override
    public void onSaveInstanceGuarded(Bundle instanceState) {
        super.onSaveInstanceGuarded(instanceState);
        if (m_underLyingTabLayout != null) {
            instanceState.putInt(BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION, m_underLyingTabLayout.getSelectedTabPosition());
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_underLyingTabLayout = view.findViewById(R.id.under_lying_tab_layout);
        final ContractDetailsData cdData = fragmentLogic().getCdData();
        SecurityType securityType = cdData.getSecurityType();
        if (securityType == SecurityType.BAG) {
            m_underLyingTabLayout.getTabAt(0).setText(AndroidResources.getString(R.string.SPREADS));
        } else {
            m_underLyingTabLayout.getTabAt(0).setText(securityType.resolveName());
        }
        if (WebAppColumnsDescriptorWrapper.isSupported(securityType)) {
            m_mktDataAdapter = new MktDataAdapter(requireActivity(), fragmentLogic().getColumnProvider(),
                    () -> {
                        if (m_expanderClickListener != null) {
                            m_expanderClickListener.run();
                        }
                    });
        }

        m_mktGridRecyclerView = view.findViewById(R.id.market_data_list);

        // Starts with four rows; initMktDataPanelDataSet sets the final count further down.
        GridLayoutManager layoutManager = new GridLayoutManager(m_mktGridRecyclerView.getContext(), 4);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (getMktDataAdapter(ContractDetails4MktDataFragment.this) != null) {
                    int viewType = getMktDataAdapter(ContractDetails4MktDataFragment.this).getItemViewType(position);
                    if (viewType == Integer.MAX_VALUE) {
                        // this item type takes the whole span
                        return layoutManager.getSpanCount();
                    } else {
                        // Every other item fills a single row cell.
                        return 1;
                    }
                } else {
                    return -1;
                }
            }
        });

        m_mktGridRecyclerView.setLayoutManager(layoutManager);
        if (m_mktDataAdapter != null) {
            m_mktGridRecyclerView.setAdapter(m_mktDataAdapter);
        }

        m_mktGridRecyclerView.addItemDecoration(new GridSpacingDecoration());

        // Must run after the layout manager is set, because it casts the grid's layout manager to
        // GridLayoutManager.
        initMktDataPanelDataSet();

        m_underLyingContainer = view.findViewById(R.id.under_lying_container);

        m_underLyingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 1 is the underlying view: it shows the underlying container and hides the
                // main grid, and tab 0 does the reverse. The choice is saved so
                // initUnderLyingPanelIfNeeded can restore it later.
                final boolean showUnderlying = tab.getPosition() == 1;
                BaseUIUtil.setVisibleOrGone(getMktGridRecyclerView(ContractDetails4MktDataFragment.this), !showUnderlying);
                BaseUIUtil.setVisibleOrGone(getUnderLyingContainer(ContractDetails4MktDataFragment.this), showUnderlying);
                final AppSettings appSettings = UserPersistentStorage.settings();
                if (appSettings != null) {
                    appSettings.setUnderlyingTabSelected(showUnderlying);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The saved tab is selected after the listener is registered, so a change of tab also runs
        // the listener and updates visibility.
        if (null != savedInstanceState) {
            final int savedTabPos = savedInstanceState.getInt(BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION);
            m_underLyingTabLayout.selectTab(m_underLyingTabLayout.getTabAt(savedTabPos));
        }
    }

    /**
     * Stores the callback that the main adapter's expander click invokes.
     */
    public void registerListenerForExpanderClick(Runnable mExpanderClickListener) {
        m_expanderClickListener = mExpanderClickListener;
    }

    /**
     * Does nothing for an empty display symbol. Otherwise it creates the panel and the
     * subscription's record binder once, then picks the tab: when the switch is shown it restores
     * the persisted choice (1 for underlying, 0 for main) if it differs from the current tab;
     * otherwise it forces tab 0. Each call then binds the panel.
     */
    private void initUnderLyingPanelIfNeeded(Record record) {
        final String displaySymbol = TradingUtils.getDisplaySymbol(record);
        if (StringUtils.isNotEmpty(displaySymbol)) {
            if (m_mainContractController == null) {
                m_mainContractController = new UnderLyingPanel(
                        m_underLyingContainer,
                        getOrCreateSubscription());
                getOrCreateSubscription().initRecordBinder(record);
            }
            if (showUnderlyingSwitch(record)) {
                final AppSettings userSettings = UserPersistentStorage.settings();
                if (userSettings != null) {
                    final int lastAppSavedTab = userSettings.isUnderlyingTabSelected() ? 1 : 0;
                    if (lastAppSavedTab != m_underLyingTabLayout.getSelectedTabPosition()) {
                        final TabLayout.Tab lastTab = m_underLyingTabLayout.getTabAt(lastAppSavedTab);
                        m_underLyingTabLayout.selectTab(lastTab);
                    }
                }
            } else {
                m_underLyingTabLayout.selectTab(m_underLyingTabLayout.getTabAt(0));
            }
            m_mainContractController.bind(record);
        }
    }

    /**
     * True only for a non-empty display symbol on a record whose security type is not CFD.
     */
    private boolean showUnderlyingSwitch(Record record) {
        final String displaySymbol = TradingUtils.getDisplaySymbol(record);
        return StringUtils.isNotEmpty(displaySymbol) && !SecurityType.CFD.matchesCode(record.getSecType());
    }

    /**
     * The panel may not exist yet, or may have been cleared with the view, when a binder update
     * arrives.
     */
    private void updateUnderLyingUiFromRecord(Record record) {
        if (m_mainContractController != null) {
            m_mainContractController.refreshUi(record);
        }
    }


}
