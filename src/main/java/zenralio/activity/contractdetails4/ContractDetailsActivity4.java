/*
 * Builds the screen from the contract in the launching intent and ties it to a counter that
 * identifies this screen. The counter goes into each tab fragment's arguments and into the
 * ContractDetailsSubscription2 registration, and it survives recreation through the saved state.
 * The first tab is shown at once when the record's type is known; otherwise the header listener
 * shows it on the first update that carries a known type. The header listener is subscribed on
 * resume and dropped on pause. Sections register and find their subscriptions by descriptor.
 */
package zenralio.activity.contractdetails4;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.EnumMap;
import java.util.Map;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails.ContractDetailsSubscriptionManager;
import zenralio.activity.contractdetails2.CdSectionEditorActivity;
import zenralio.activity.contractdetails2.OrderActionsHelper;
import zenralio.activity.contractdetails2.ContractDetailsSubscription2;
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.UserPersistentStorage;

import app.brarovia.FieldTags;
import app.contracts.select.ContractSelectedParcelable;

import control.AppConfig;
import control.MktDataChangesSet;
import control.Record;
import control.RecordFieldSource;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import strings.StringUtils;

/**
 * The contract details screen: a header with the contract's quote and the tabs of its sections
 * (ContractDetails4TabFragment). The contract comes in the "zenralio.contractdetails.data" extra
 * (see ContractOpener.openContractDetails). The screen keeps the subscription of each section, so
 * that sections find each other's.
 */
public class ContractDetailsActivity4 extends BaseActivity implements ContractDetailsSubscriptionManager {
    /**
     * Saved-state keys, read back in onCreateGuarded after a recreation.
     */
    private static final String STATE_COUNTER = "zenralio.activity.contractdetails4.counter";
    private static final String STATE_TAB = "zenralio.activity.contractdetails4.tab";
    private static final String STATE_TAB_PENDING = "zenralio.activity.contractdetails4.tab_pending";
    /** Request code of the section editor. */
    public static final int REQUEST_EDIT_SECTIONS = 4201;
    /**
     * Shared by all screens in the process: each fresh screen takes the next value, so the first
     * gets 1 and the second 2, and two open screens register under different counters.
     */
    private static int s_counter;

    /**
     * Keyed by descriptor, so a second registration for the same section replaces the first;
     * EnumMap rejects a null key.
     */
    private final Map<ContractDetails4SectionDescriptor, BaseSubscription> m_subscriptions = new EnumMap<>(ContractDetails4SectionDescriptor.class);
    private ContractDetailsData m_cdData;
    private int m_counter;
    private ContractDetails4TabDescriptor m_tab = ContractDetails4TabDescriptor.OVERVIEW;
    private TextView m_symbol;
    private TextView m_description;
    private TextView m_lastPrice;
    private TextView m_change;
    private TextView m_bidAsk;

    /** The header's fields of the record. */
    private final RecordFieldSource m_headerListener = new RecordFieldSource() {
        @Override
        public IntFlags getFields() {
            return new IntFlags(ColumnIds.SYMBOL, ColumnIds.COMPANY_NAME, ColumnIds.DESCRIPTION, ColumnIds.SEC_TYPE,
                    ColumnIds.LAST_PRICE, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT, ColumnIds.BID, ColumnIds.ASK);
        }

        @Override
        public void onRecordUpdated(Record record, MktDataChangesSet changes) {
            // The header's views are touched here, so the work is posted to the UI thread.
            runOnUiThread(() -> {
                updateHeader(record);
                // The pending first tab is shown on the first update whose type is known; clearing
                // the flag keeps later updates from showing it again.
                if (m_tabPending && !app.contracts2.SecurityType.isUnknownName(record.getSecType())) {
                    m_tabPending = false;
                    showTab(m_tab);
                }
            });
        }
    };

    /** The first tab waits for the contract's type (its sections depend on it). */
    private boolean m_tabPending;

    @Override
    public boolean allowShowNavMenu() {
        return false;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // Without extras, or when no contract can be read from them, the screen closes before any
        // view or subscription is made.
        ContractSelectedParcelable selected = getIntent().getExtras() != null ? ContractSelectedParcelable.fromIntent(getIntent()) : null;
        if (selected == null) {
            logger().err(".onCreate no contract to show");
            finish();
            return;
        }
        m_cdData = new ContractDetailsData(selected.toRecord(), selected.getQuoteItem());
        // Runs on every create, so the section list is registered before any tab or the section
        // editor needs it.
        ContractDetails4SectionDescriptor.registerPersistentSections(this);
        if (savedInstanceState != null) {
            m_counter = savedInstanceState.getInt(STATE_COUNTER);
            // The current name is the default, so a missing key keeps OVERVIEW; valueOf throws on
            // a name the enum doesn't have.
            m_tab = ContractDetails4TabDescriptor.valueOf(savedInstanceState.getString(STATE_TAB, m_tab.name()));
            m_tabPending = savedInstanceState.getBoolean(STATE_TAB_PENDING);
        } else {
            // Pre-increment, so counters start at 1.
            m_counter = ++s_counter;
        }
        // Registered only after the counter is settled, so a recreated screen registers under the
        // same counter that its restored fragments carry in their arguments.
        ContractDetailsSubscription2.register(m_counter, this);
        setContentView(R.layout.contract_details_4);
        m_symbol = findViewById(R.id.cd4_symbol);
        m_description = findViewById(R.id.cd4_description);
        m_lastPrice = findViewById(R.id.cd4_last_price);
        m_change = findViewById(R.id.cd4_change);
        m_bidAsk = findViewById(R.id.cd4_bid_ask);
        findViewById(R.id.cd4_sections).setOnClickListener(v -> openSectionEditor());

        TabLayout tabs = findViewById(R.id.cd4_tabs);
        for (ContractDetails4TabDescriptor tab : ContractDetails4TabDescriptor.values()) {
            // Only the current tab is added as selected, and the listener is attached after the
            // loop, so adding the tabs never calls showTab.
            tabs.addTab(tabs.newTab().setText(tab.titleId()).setTag(tab), tab == m_tab);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab((ContractDetails4TabDescriptor) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager restores the shown tab fragment itself, and the
        // pending flag comes from the saved state.
        if (savedInstanceState == null) {
            m_tabPending = app.contracts2.SecurityType.isUnknownName(m_cdData.record().getSecType());
            if (!m_tabPending) {
                showTab(m_tab);
            }
        }
        // Fills the header before the first record update arrives.
        updateHeader(m_cdData.record());
    }

    /** Shows the tab's fragment (made once per tab and kept while the screen lives). */
    public void showTab(ContractDetails4TabDescriptor tab) {
        // The tab is remembered even when the transaction is skipped, so currentTab and the saved
        // state follow the user's choice; a commit after the state is saved would throw.
        m_tab = tab;
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        // A fragment already present under the tab's tag is reused; otherwise a new one gets the
        // tab's name and this screen's counter as arguments.
        String tag = "cd4_tab_" + tab.code();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ContractDetails4TabFragment();
            Bundle args = new Bundle();
            args.putString("tab_key", tab.name());
            args.putInt(ContractDetails4SectionDescriptor.INTENT_COUNTER, m_counter);
            fragment.setArguments(args);
        }
        // commitNow runs at once, so the fragment is in the container when showTab returns.
        manager.beginTransaction().replace(R.id.cd4_tab_container, fragment, tag).commitNow();
    }

    /** Lets the user choose which sections show and in which order (CdSectionEditorActivity). */
    public void openSectionEditor() {
        startActivityForResult(new Intent(this, CdSectionEditorActivity.class), REQUEST_EDIT_SECTIONS);
    }

    /** The sections were edited: the tabs are made again with the new choice. */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // a position's exit strategy (its section's button) reopens as the order ticket with the brackets' prices
        OrderActionsHelper.handleExitStrategyResult(this, requestCode, resultCode, data);
        // Every tab fragment is removed in one transaction, so showTab finds none under the tag
        // and builds a fresh one that reads the new section choice; nothing happens once the state
        // is saved.
        if (requestCode == REQUEST_EDIT_SECTIONS && resultCode == RESULT_OK) {
            FragmentManager manager = getSupportFragmentManager();
            if (!manager.isStateSaved()) {
                FragmentTransaction transaction = manager.beginTransaction();
                for (Fragment fragment : manager.getFragments()) {
                    if (fragment instanceof ContractDetails4TabFragment) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commitNow();
                showTab(m_tab);
            }
        }
    }

    public ContractDetails4TabDescriptor currentTab() {
        return m_tab;
    }

    @Override
    public void onResumeGuarded() {
        // m_cdData is null when onCreateGuarded closed the screen for a missing contract.
        if (m_cdData != null) {
            Record record = m_cdData.record();
            // An update is sent to the server only when the subscribe call returns true.
            if (record.subscribeInternal(m_headerListener, true)) {
                AppConfig.instance().sendSubscriptionUpdate(record);
            }
            updateHeader(record);
        }
    }

    @Override
    public void onPauseGuarded() {
        if (m_cdData != null) {
            Record record = m_cdData.record();
            // Likewise sent only when the unsubscribe call returns true.
            if (record.unsubscribeKeepState(m_headerListener, true)) {
                AppConfig.instance().sendSubscriptionUpdate(record);
            }
        }
    }

    @Override
    public void onDestroyGuarded() {
        // Uses the same counter as the registration in onCreateGuarded.
        ContractDetailsSubscription2.unregister(m_counter, this);
        super.onDestroyGuarded();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        outState.putInt(STATE_COUNTER, m_counter);
        outState.putString(STATE_TAB, m_tab.name());
        outState.putBoolean(STATE_TAB_PENDING, m_tabPending);
    }

    @Override
    public void onBackPressed() {
        // Only visible sections are asked; the first one that handles back stops the search, and
        // the default back runs when none does.
        for (ContractDetails4Fragment fragment : ContractDetails4Fragment.findFragments(getSupportFragmentManager(), Fragment::isVisible)) {
            if (fragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** The header: symbol, name, last price, change and bid/ask as far as the record has them. */
    public void updateHeader(Record record) {
        // m_symbol is null when onCreateGuarded returned before finding the views.
        if (m_symbol == null || isFinishing()) {
            return;
        }
        String symbol = record.getSymbol();
        // Falls back to the selected contract's symbol while the record has none.
        if (StringUtils.isEmpty(symbol) && m_cdData.getSelectedContract() != null) {
            symbol = m_cdData.getSelectedContract().getSymbol();
        }
        m_symbol.setText(StringUtils.notNull(symbol));
        String name = record.getCompanyName();
        // The company name when there is one, else the description field; notNull turns a missing
        // value into empty text.
        m_description.setText(StringUtils.notNull(StringUtils.isNotEmpty(name) ? name : field(record, FieldTags.DESCRIPTION)));
        m_lastPrice.setText(StringUtils.notNull(field(record, FieldTags.LAST)));
        m_change.setText(StringUtils.notNull(field(record, FieldTags.CHANGE)));
        String bid = field(record, FieldTags.BID);
        String ask = field(record, FieldTags.ASK);
        // Bid 1.10 and ask 1.12 show "1.10 / 1.12"; bid 1.10 with no ask shows "1.10 / "; with
        // both empty the line is blank.
        m_bidAsk.setText(StringUtils.isNotEmpty(bid) || StringUtils.isNotEmpty(ask)
                ? StringUtils.notNull(bid) + " / " + StringUtils.notNull(ask) : "");
    }

    private static String field(Record record, FieldTags.TagRegistry tag) {
        return record.getFieldValue(tag.getId());
    }

    // ---------------------------------------------------------------- ContractDetailsSubscriptionManager

    @Override
    public ContractDetailsData contractDetailsData() {
        return m_cdData;
    }

    @Override
    public void registerSubscription(BaseSubscription subscription, ContractDetails4SectionDescriptor section) {
        m_subscriptions.put(section, subscription);
    }

    @Override
    public BaseSubscription locateSubscription(ContractDetails4SectionDescriptor section) {
        // Null when that section has not registered a subscription yet.
        return m_subscriptions.get(section);
    }

    @Override
    public Map sectionConfig() {
        UserPersistentStorage storage = UserPersistentStorage.instance();
        // Null when there is no user storage instance.
        return storage != null ? storage.sectionOrder.getVisibilityMap() : null;
    }
}
