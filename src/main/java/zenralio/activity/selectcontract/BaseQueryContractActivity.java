/*
 * Runs a contract search screen. Text typed into the editor starts paced type-ahead queries, and
 * Enter or the search action runs the full search that subclasses implement. Every query goes
 * through the shared object returned by getSubscription. Loaded data returns through
 * typeGroupLoaded, which uses the current screen state and search type to pick recents, type-ahead
 * or full results, and the subclass draws them through its abstract hooks. When a contract is
 * picked, exitActivity merges redirect targets and may swap an event contract for a forecast
 * representative. It then builds a result intent and either returns it to the caller or routes to
 * a follow-up screen such as contract details, option chain, book trader or tax optimizer.
 */
package zenralio.activity.selectcontract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import zenralio.activity.base.CollapseManager;
import zenralio.activity.selectcontract.QueryContractSubscription.ScreenState;
import zenralio.app.R;
import zenralio.app.TwsApp;
import zenralio.impact.search.ContractSearchHistory;
import zenralio.shared.activity.base.CollapseCallback;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.selectcontract.RedirectTarget;
import zenralio.shared.ui.SimpleTextWatcher;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppParams;

import accountdialog.ActivityLauncher;

import contract.Contract;
import contract.ContractMessage.SearchBy;
import contract.ContractMessage.SearchType;
import contract.BriteZa.QuickAddToWatchlist;

import app.contracts2.ContractBase;
import app.contracts2.ContractInfo;
import app.contracts2.ContractSection;
import app.contracts2.SymbolSearchResult;
import contracts.SecondaryType;
import app.contracts2.SecurityType;

import control.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.regex.Pattern;

import navigation.NavigationHelper;
import app.android.ServiceLocator;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts.select.ForecastContractDataManager.ForecastContractData;

import ssoserver.AppSection;

import strings.StringUtils;

import utils.FeaturesHelper;
import utils.StringCallback;
import utils.SymbolFormatter;
import utils.TimerThread;

/**
 * Subclasses must have editor() ready by onCreateGuarded, because listeners and any preset query
 * text are wired onto it there.
 */
public abstract class BaseQueryContractActivity extends AbstractContractSelectActivity {

    /**
     * Minimum gap in milliseconds between two type-ahead queries. Keystrokes inside the gap are
     * deferred rather than dropped, so the latest text is still searched.
     */
    public static final int TYPE_AHEAD_PACE_TIMEOUT = 1000;

    /**
     * Key under which onSaveInstanceStateGuarded stores the current ScreenState and
     * onRestoreInstanceStateGuarded reads it back.
     */
    protected static final String BUNDLE_LIST_VIEW_MODE = "BUNDLE_LIST_VIEW_MODE";

    /**
     * Created in onCreateGuarded, attached in onResumeGuarded and removed in onPause, so text set
     * on the editor while the screen is not resumed does not start searches.
     */
    private TextWatcher m_searchTextWatcherAdapter;

    /**
     * Current display mode. It starts UNSPECIFIED and decides, in typeGroupLoaded and
     * onActivityResultGuarded, how incoming data and returns from child screens are handled.
     */
    private ScreenState m_screenState = ScreenState.UNSPECIFIED;
    /**
     * Sec types whose contracts filterDerivatives removes from result sections; null or empty
     * means no filtering.
     */
    private String[] m_secTypeFilter;
    /**
     * Secondary types whose contracts are also removed. May hold the wildcard value, which removes
     * every contract whose secondary type is not the default one.
     */
    private String[] m_secTypeFilterSecondary;

    /**
     * Query text from the launching intent. When present, it is put into the editor and searched
     * at once, both on create and on each new intent.
     */
    private String m_contractQuery;

    /** Security types used to filter the company search */
    private  String m_companySearchSecTypes;

    /** Whether or not to come back to the specified intent. */
    private boolean m_returnOnExit;

    /** redirect target. Used to redirect to non-default target (book trader for example) */
    private RedirectTarget m_redirectTarget;

    /**
     * Order side from the launching intent, forwarded on the result intent when non-null.
     */
    private Character m_orderSideExtras;

    /**
     * Does the initial finish() have to be postponed until the CES is collapsed?
     */
    private boolean m_collapseStackOnExit;

    /**
     * While true, the text watcher skips its search reaction but still updates visibilities.
     */
    private boolean m_preventTextChangeListener;

    /**
     * Opaque string from the launch intent, copied unchanged onto the result intent when
     * non-empty.
     */
    private String m_mirrorData;
    /**
     * Bundle from the launch intent, attached back onto any intent passed to finishExit.
     */
    private Bundle m_extraBundle;
    /**
     * Explicit screen title. selectContractTitle falls back to the redirect target's title when
     * this is null.
     */
    private String m_selectContractTitle;
    /**
     * Passed to every search and to contract selection, so both are scoped to a fund family when
     * it is set.
     */
    private String m_fundFamilyConidEx;

    /**
     * Wall-clock time of the last type-ahead query actually sent. The initial 0 makes the first
     * keystroke search at once.
     */
    private long m_lastTypeAheadQueryTime = 0L;
    /**
     * Pending deferred search, if any. Each new keystroke cancels it before deciding again.
     */
    private TimerTask m_typeAheadPaceTask;

    /**
     * Paces type-ahead. The text is captured now and any deferred search is cancelled. The query
     * then runs at once if more than the timeout has passed since the last send; otherwise it is
     * scheduled for the remaining time. Example: last query at 10000 ms and a keystroke at 10400
     * ms give elapsed 400, so the captured text is searched 600 ms later unless another keystroke
     * cancels it.
     */
    private void executeTypeAheadSearch() {
        final String text = editor().getText().toString();

        cancelTypeAheadPaceTask();
        long elapsed = System.currentTimeMillis() - m_lastTypeAheadQueryTime;
        if (elapsed > TYPE_AHEAD_PACE_TIMEOUT) {
            executeTypeAheadSearch(text);
        } else {
            // The task is stored in the field within the same expression, so a later keystroke or
            // an emptied editor can cancel it.
            TimerThread.scheduleOnce("TypeAhead pacer", TYPE_AHEAD_PACE_TIMEOUT - elapsed,
                                     m_typeAheadPaceTask = new TimerTask() {
                                         // Own flag, because TimerTask exposes no readable
                                         // cancelled state. It is checked on the timer thread and
                                         // again on the UI thread, since cancel can happen after
                                         // run has already posted the search.
                                         public boolean cancelled;

                                         @Override public boolean cancel() {
                                             cancelled = true;
                                             return super.cancel();
                                         }

                                         @Override public void run() {
                                             if (cancelled)
                                                 return;

                                             runOnUiThread(() -> {
                                                 if (cancelled)
                                                     return;

                                                 executeTypeAheadSearch(text);
                                             });
                                         }
                                     });
        }
    }

    /**
     * Sends one type-ahead query only when the text has a non-space character and settings exist.
     * Otherwise nothing is sent and the pacing clock does not move.
     */
    private void executeTypeAheadSearch(final String text) {
        final AppSettings settings = UserPersistentStorage.currentSettings();
        if (acceptSymbol(text) && settings != null) {
            setTypeAheadLoading(true);
            setScreenState(ScreenState.TYPE_AHEAD_SEARCH);
            final String searchFilter = createSearchFilter(settings);
            // Company search is requested only when it is enabled and the sec-type filter is
            // non-empty. The filter goes out as the returned-only sec type, or null when it is
            // empty.
            query(text,
                  AppConfig.instance().settings().isCompanySearchEnabled() && StringUtils.isNotEmpty(searchFilter)
                          ? SearchBy.SYMBOL_AND_COMPANY
                          : SearchBy.SYMBOL,
                  !StringUtils.isNotEmpty(searchFilter) ? null : searchFilter, SearchType.TYPE_AHEAD);
            // Stamped after the query is issued, so the next pacing decision measures from this
            // send.
            m_lastTypeAheadQueryTime = System.currentTimeMillis();
        }
    }

    /**
     * Enter pressed down hides the keyboard and runs the full search, and the event is consumed so
     * the editor does not also handle it. Key-up events and other keys return false and pass
     * through.
     */
    private final View.OnKeyListener m_keyListener = (v, keyCode, event) -> {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            BaseUIUtil.hideKeyboardFromBinder(this, editor().getWindowToken());
            executeSearch();
            return true;
        }
        return false;
    };

    /**
     * Only the latest task is tracked, which is enough because every keystroke cancels it before
     * scheduling the next one.
     */
    private void cancelTypeAheadPaceTask() {
        if(m_typeAheadPaceTask!=null) {
            m_typeAheadPaceTask.cancel();
        }
    }

    /**
     * The redirect target from the launch intent takes priority; the caller's target is used only
     * when that one is empty.
     */
    public final void exitActivity(final ContractSelectedParcelable contract, RedirectTarget redirectTarget) {
        redirectTarget = mergeRedirectTargets(m_redirectTarget, redirectTarget);
        exitActivityInt(contract, redirectTarget);
    }

    /**
     * Only the first selected contract is used; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void exitActivity(final ContractSelectedParcelable[] contracts, final RedirectTarget redirectTarget) {
        exitActivityInt(contracts[0], mergeRedirectTargets(m_redirectTarget, redirectTarget));
    }

    /**
     * Emptiness is decided by RedirectTarget.Companion.isEmpty, so primary wins whenever it is
     * non-empty, even when secondary is also set.
     */
    private RedirectTarget mergeRedirectTargets(final RedirectTarget primary, final RedirectTarget secondary) {
        if (RedirectTarget.Companion.isEmpty(primary)) {
            return secondary;
        }
        return primary;
    }

    /**
     * Event contracts, when that feature is on, are not returned directly. With forecast trading
     * enabled, the subscription is asked for a representative contract of the underlying conid and
     * the exit continues with it; on failure, or with forecast trading off, the forecast trader
     * section is opened instead. All other contracts go straight to proceedWithExitActivity.
     */
    private void exitActivityInt(final ContractSelectedParcelable contract, final RedirectTarget redirectTarget) {
        if (SecurityType.isEventContract(SecurityType.fromCode(contract.secType())) && FeaturesHelper.instance().isEventContractsEnabled()){
            final int conid = contract.underlying().conid();

            if (FeaturesHelper.instance().isForecastTraderEnabled()){
                getSubscription()
                        .reportEvent(this, conid, new StringCallback() {
                            @Override
                            public void onResult(String err) {
                                logger()
                                        .err("Failed to get Event Contract Representative Contract. Falling back to external browser Forecast Trader. Error: " + err);
                                onRequestEventRepresentativeContractFail(conid);
                            }

                            @Override public void onSuccess(Object object) {
                                onContractDataLoaded((ForecastContractData)object);
                            }

                            private void onContractDataLoaded(final ForecastContractData data) {
                                final ContractSelectedParcelable parcel = ContractSelectedParcelable.fromQuote(data.getConidEx(), true);
                                // The new parcel is built from the forecast data's conidEx, and
                                // the exit is posted to the UI thread because it touches the
                                // activity.
                                runOnUiThread(() -> proceedWithExitActivity(parcel, redirectTarget));
                            }
                        });

            } else {
                openForecastTraderInExternalBrowser(conid);
            }
        } else {
            proceedWithExitActivity(contract, redirectTarget);
        }
    }

    /**
     * Opens the forecast trader app section with the underlying conid as a parameter, then
     * finishes this screen without setting a result here.
     */
    private void openForecastTraderInExternalBrowser(final int conid) {
        final AppSection section = AppSection.forecastTrader();
        section.withParams(Collections.singletonMap("underlying_conid", Integer.toString(conid)));
        ActivityLauncher.launch(this, section);
        finish();
    }

    /**
     * Builds the result intent with the contract and its extras, then dispatches on the redirect
     * target. Subclasses that opt in through handleRedirect receive unlisted targets via redirect;
     * anything else ends in finishExit with the stored return-on-exit flag.
     */
    private void proceedWithExitActivity(final ContractSelectedParcelable contract, final RedirectTarget redirectTarget) {
        final Intent intent = new Intent();
        intent.putExtra("zenralio.contractdetails.data", contract);
        contract.details().setSource("search");
        putContractExtras(intent, contract);

        if (m_orderSideExtras != null) {
            intent.putExtra("zenralio.act.contractdetails.orderSide", m_orderSideExtras);
        }
        if (StringUtils.isNotEmpty(m_mirrorData)) {
            intent.putExtra("zenralio.form.selectcontract.mirror_data", m_mirrorData);
        }

        if (redirectTarget == RedirectTarget.TAX_OPTIMIZER) {
            // The tax optimizer gets its own intent, so the extras put on the result intent above
            // are not part of it. finishExit then finds the identifier in its web params instead.
            finishExit(getTaxOptimizerStartIntent(contract), redirectTarget, m_returnOnExit);
        } else if (redirectTarget == RedirectTarget.OPTIONS) {
            final String underlyingSymbol = contract.details().underlyingSymbol();
            if (underlyingSymbol != null) {
                // Option chain extras are built from the underlying symbol and merged into the
                // same result intent.
                intent.putExtras(NavigationHelper.optionChainRouter().optionChainExtras(this, contract, underlyingSymbol));
                finishExit(intent, redirectTarget, m_returnOnExit);
            }
        } else if (redirectTarget == RedirectTarget.BOOK_TRADER) {
            // Book trader exits asynchronously. The availability answer comes back through
            // openAlraFenIfAvailable, which then finishes.
            getSubscription().launchAfterResolve(intent, contract);
        } else if (handleRedirect(redirectTarget)) {
            redirect(intent, contract, redirectTarget);
        } else {
            finishExit(intent, redirectTarget, m_returnOnExit);
        }
    }

    /**
     * finishExit reads back the conidEx and sec type written here to open the follow-up screen.
     * The symbol is the full display form; the short symbol is the compact one.
     */
    private void putContractExtras(final Intent intent, final ContractSelectedParcelable contract) {
        final ContractInfo contractInfo = contract.contractInfo();
        final String secType = contractInfo.secType();
        final String symbol = BaseUIUtil.contractSymbol(contract.conidEx(), SecurityType.fromCode(secType),
                                                        contractInfo.localSymbol(), contractInfo.symbol(),
                                                        contractInfo.expiry(), contractInfo.strike(),
                                                        contractInfo.right());
        intent.putExtra("zenralio.activity.conidExchange", contract.conidEx());
        intent.putExtra("zenralio.activity.secType", secType);
        intent.putExtra("zenralio.activity.symbol", symbol);
        intent.putExtra("zenralio.activity.shortSymbol",
                        SymbolFormatter.shortSymbol(SecurityType.fromCode(secType), contractInfo.symbol(),
                                                    contractInfo.localSymbol()));
        intent.putExtra("zenralio.activity.exchange", contract.details().exchange());
        intent.putExtra("zenralio.activity.ext_pos_holder", contract.details().extPosHolder());
    }

    /**
     * Identifies the contract by conid inside WebAppParams under the url data extra. The formatted
     * description becomes the title and the details symbol becomes the company name, each only
     * when non-empty.
     */
    private Intent getTaxOptimizerStartIntent(final ContractSelectedParcelable contract) {
        final int conid = contract.contractId().conid();

        final ContractInfo contractInfo = contract.contractInfo();
        final String symbol = contract.details().symbol();
        String description = ContractInfo
                .formatDescriptionDefault(
                        contract.contractId(), contract.secType(), contract.details().underlyingSymbol(),
                        contractInfo.symbol(), contractInfo.expiry(), contractInfo.strike(),
                        contractInfo.right()).toString();

        // The tax optimizer is started by class name, with the url data of its getStartIntent.
        final WebAppParams params = new WebAppParams().setConid(conid);
        if (StringUtils.isNotEmpty(description)) params.setTitle(description);
        if (StringUtils.isNotEmpty(symbol)) params.setCompanyName(symbol);
        return new Intent().setClassName(this, "zenralio.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity")
                .putExtra("zenralio.activity.webapp.url.data", params);
    }

    /** Returns true if the text contains at least one non-space character. */
    public final boolean acceptSymbol(final String text) {
        // Only the plain space counts as blank, so text made of tabs or other whitespace is
        // accepted. Null and empty text return false.
        if (text != null && text.length() != 0) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != ' ') {
                    return true;
                }
            }
        }
        return false;
    }

    @Override public boolean canShowNavigationCes() {
        return false;
    }

    public abstract void checkEmptyList();

    /** Builds a case-insensitive pattern from the letters and digits of the text, allowing whitespace between them. */
    public final Pattern createPattern(final String text) {
        // Null text returns null. Text with no letters or digits yields an empty pattern.
        if (text != null) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                if (Character.isDigit(c) || Character.isAlphabetic(c)) {
                    builder.append(c);
                    builder.append("\\s*");
                }
            }
            // A compile failure is logged and also yields null.
            try {
                return Pattern.compile(builder.toString().toLowerCase()
                        .replaceAll("[\\<\\(\\[\\^\\-\\=\\$\\!\\|\\]\\}\\)\\?\\+\\.\\>]", "\\\\$0")
                        .replaceAll("\\*\\*", "*"));
            } catch (Exception e) {
                logger().err(e);
            }
        }
        return null;
    }

    /**
     * An explicit company-search sec type list from the intent overrides the one in settings.
     * Excluded types are removed before the rest is joined back into one string. An empty result
     * makes type-ahead fall back to symbol-only search.
     */
    public final String createSearchFilter(final AppSettings settings) {
        final List secTypes = SecurityType.parse(m_companySearchSecTypes == null
                                                     ? settings.companySearchSecTypes()
                                                     : m_companySearchSecTypes);
        secTypes.removeAll(SecurityType.companySearchExcluded());
        return SecurityType.join(secTypes);
    }

    public abstract EditText editor();

    /**
     * setScreenState runs the subclass rendering hook before the new state is stored.
     */
    public void executeRecentSearch() {
        setScreenState(ScreenState.RECENT_SEARCH);
    }

    public abstract void executeSearch();

    /**
     * Uses the filters read by the last initExtras.
     */
    public final List<ContractSection> filterDerivatives(final List<ContractSection> sections) {
        return filterDerivatives(sections, m_secTypeFilter, m_secTypeFilterSecondary);
    }

    /**
     * A contract whose sec type matches any filter type is dropped (the accept flag marks that
     * match), and the secondary filter drops further contracts. Sections left empty are omitted,
     * and kept sections are copies holding only the surviving contracts, so input sections are not
     * modified. Null sections or null or empty filter types return the input list itself. Example:
     * with filter {"OPT"}, a section holding STK and OPT contracts becomes a copy holding only
     * STK.
     */
    public final List<ContractSection> filterDerivatives(final List<ContractSection> sections, final String[] filterTypes,
                                                   final String[] filterTypesSecondary) {

        if (sections == null || filterTypes == null || filterTypes.length == 0)
            return sections;

        final List<ContractSection> result = new ArrayList<>();

        for (final ContractSection section : sections) {
            final List<Contract> list = new ArrayList<>();

            contracts:
            for (Contract contract : section.getContracts()) {
                boolean accept = false;

                for (final String sT : filterTypes) {
                    if (sT.equals(contract.getSecType())) {
                        accept = true;
                        break;
                    }
                }

                // Because && binds tighter than ||, a contract is skipped when its secondary type
                // equals an entry, or when the entry is the wildcard and its secondary type is not
                // the default.
                if (filterTypesSecondary != null) {
    // Do secondary filter. Filter out any secondary sec types that match.
                    for (final String sT : filterTypesSecondary)
                        if (sT.equals(contract.secondaryType()) || sT.equals(SecondaryType.WILDCARD.toString())
                                && !SecondaryType.DEFAULT.toString().equals(contract.secondaryType()))
                            continue contracts;
                }

                if (!accept)
                    list.add(contract);
            }

            if (!list.isEmpty()) {
                final ContractSection copy = new ContractSection(section);
                copy.setContracts(list);
                result.add(copy);
            }
        }

        return result;
    }

    /**
     * Stores the return flag, attaches the launch bundle and sets the result: RESULT_OK when
     * returning to the caller, RESULT_CANCELED otherwise. Only in the non-returning case does it
     * go on to open a follow-up screen for the contract.
     */
    public final void finishExit(final Intent intent, final RedirectTarget target, final boolean returnOnExit) {
        m_returnOnExit = returnOnExit;

        if (m_extraBundle != null) {
            intent.putExtra("zenralio.activity.intent.query_contract_extra_bundle", m_extraBundle);
        }

        setResult(returnOnExit ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);

        if (!returnOnExit) {
            // Reads the identifier written by putContractExtras. Intents without it, such as the
            // tax optimizer intent, fall back to the web params.
            String conidEx = intent.getStringExtra("zenralio.activity.conidExchange");
            if (StringUtils.isEmpty(conidEx)) {
// If this fails, try get the conId and/or symbol from the web params
                final WebAppParams params = WebHtmlUtil.getWebAppUrlData(intent.getExtras());
                if (params != null) {
                    // With no conid in the web params, the symbol (carried as their company
                    // name) is used as the identifier instead.
                    conidEx = params.getConid() == null ? null : Integer.toString(params.getConid());
                    if (StringUtils.isEmpty(conidEx))
                        conidEx = params.getCompanyName();
                }
            }

            final String conidExFinal = conidEx;

            if (StringUtils.isNotEmpty(conidEx)) {
                // The done flag makes the launch run at most once, even if the runnable is invoked
                // more than once.
                final Runnable runnable = new Runnable() {
                    public boolean done;

                    @Override public void run() {
                        if (done)
                            return;

                        done = true;

                        final Class<?> refreshActivityLauncher;
                        final ContractSelectedParcelable contract = intent.getParcelableExtra("zenralio.contractdetails.data");
                        boolean isForecastTrader = false;
                        if(contract != null)
                        {
                            isForecastTrader = contract.details().isForecastContract() && FeaturesHelper.instance().isForecastTraderEnabled();
                        }

                        // Forecast contracts with the default or contract-details target, and any
                        // null target, go to the contract-details screen chosen for forecast or
                        // regular contracts. Other targets open their own redirect class.
                        if (target != null) {
                            if(isForecastTrader && (target==RedirectTarget.DEFAULT || target==RedirectTarget.CONTRACT_DETAILS)) {
                                refreshActivityLauncher = ServiceLocator.getActivityRouter().getContractDetailsActivity(isForecastTrader);
                            }
                            else
                                refreshActivityLauncher = target.getRedirectClass();
                        } else
                            refreshActivityLauncher = ServiceLocator.getActivityRouter().getContractDetailsActivity(isForecastTrader);
                        intent.setClass(BaseQueryContractActivity.this, refreshActivityLauncher);

                        // Extras named by the target are copied from the intent that launched this
                        // screen, keeping only keys that are actually present.
                        final List<String> extras = target != null ? target.intentExtrasKeys() : null;
                        if (extras != null) {
                            final Intent lastIntent = getIntent();
                            if (lastIntent != null) {
                                for (final String key : extras) {
                                    if (lastIntent.hasExtra(key))
                                        intent.putExtra(key, lastIntent.getSerializableExtra(key));
                                }
                            }
                        }

                        startActivityOnFinish(intent);
                    }
                };

                final String secType = intent.getStringExtra("zenralio.activity.secType");

                // With collapse on exit, the dialog appears only after the stack has collapsed to
                // the navigation root, and this method does not call finish. Otherwise the dialog
                // is shown now and the screen finishes below.
                if (m_collapseStackOnExit) {
                    final CollapseCallback cb = new CollapseCallback() {
                        @Override public void onCollapsed(final Activity activity, final boolean isLast) {
                            getSubscription().showDialog(BaseQueryContractActivity.this, conidExFinal, secType, runnable);
                        }

                        @Override public boolean stopAt(final Activity activity) {
                            // Returning false never stops the collapse early.
                            return false;
                        }
                    };
                    CollapseManager.getInstance().collapseToNavigationRoot(this, cb);
                } else
                    getSubscription().showDialog(this, conidExFinal, secType, runnable);

            } else {
                logger().err("BaseQueryContractActivity.finishExit can't open Contract details. ConidEx is null");
            }

        }

        if (!m_collapseStackOnExit)
            finish();
    }

    public boolean getReturnOnExit() {
        return m_returnOnExit;
    }

    /**
     * Subclasses return true for targets they handle through redirect; the base handles none.
     */
    public boolean handleRedirect(RedirectTarget target) {
        return false;
    }

    /**
     * Recents are kept per required derivative string, so each derivative kind has its own
     * history.
     */
    public boolean hasRecents() {
        return (ContractSearchHistory.Store.getInstance(TwsApp.getInstance().getApplicationContext(), requiredDerivativeString())
                .recents().size() > 0);
    }

    public boolean hasRedirect() {return !RedirectTarget.Companion.isEmpty(m_redirectTarget);}

    /**
     * The two filter arrays and the company-search types are cleared first, so a new intent
     * without them drops earlier values. The other fields are written only when extras exist and
     * otherwise keep their prior values.
     */
    public void initExtras(final Intent intent) {
        final Bundle extras = intent.getExtras();

        m_secTypeFilter = null;
        m_secTypeFilterSecondary = null;
        m_companySearchSecTypes = null;

        if (extras != null) {
            m_companySearchSecTypes = extras.getString("zenralio.form.selectcontract.companySearchSecTypes");

            m_returnOnExit = extras.getBoolean("zenralio.form.selectcontract.returnToParent");
            m_contractQuery = extras.getString("zenralio.form.selectcontract.contractQuery");

            m_collapseStackOnExit = extras.getBoolean("zenralio.intent.collapse.stack.on.done", false);

            m_redirectTarget = RedirectTarget.Companion.fromString(extras.getString("zenralio.selectcontract.redirect_target"));

            m_orderSideExtras = extras.getChar("zenralio.act.contractdetails.orderSide");
            m_secTypeFilter = extras.getStringArray("zenralio.form.selectcontract.secTypeFilter");
            m_secTypeFilterSecondary = extras.getStringArray("zenralio.form.selectcontract.secTypeFilterSecondary");

            m_mirrorData = extras.getString("zenralio.form.selectcontract.mirror_data");

            m_fundFamilyConidEx = extras.getString("zenralio.form.selectcontract.fund_family_conidex");

            m_selectContractTitle = extras.getString("zenralio.selectcontract.title");
            m_extraBundle = extras.getBundle("zenralio.activity.intent.query_contract_extra_bundle");
        }
    }

    /**
     * REQUEST_KEEP_STATE returns are ignored. On a cancelled return from a child screen, a waiting
     * pending result is delivered; otherwise the current search is rerun unless recents or nothing
     * were showing.
     */
    @Override
    public void onActivityResultGuarded(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != ResultCodes.REQUEST_KEEP_STATE) {
// If the child activity set a result, the user selected a contract.
// Don't reset to any screen state in that case.
            if (resultCode == Activity.RESULT_CANCELED) {
                final QueryContractSubscription subscription = getSubscription();
                if (subscription.hasPendingResult()) {
                    subscription.deliverPendingResult(this);
                } else {
                    if (m_screenState != ScreenState.RECENT_SEARCH && m_screenState != ScreenState.UNSPECIFIED)
                        subscription.requery();
                }
            }
        }

        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    /**
     * Sets result code 10 before the default back handling finishes the screen.
     */
    @Override public void onBackPressed() {
        setResult(10);
        super.onBackPressed();
    }

    /**
     * Extras are read before the subscription is obtained and the editor is wired. The preset
     * query is set and searched before the text watcher exists, and the watcher is attached only
     * in onResumeGuarded, so this initial text does not also fire a type-ahead search.
     */
    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent != null)
            initExtras(intent);

        getSubscription();

        final TwsToolbar twsToolbar = getTwsToolbar();
        if (twsToolbar != null)
            twsToolbar.getNavigationView().setOnClickListener((view) -> onBackPressed());

        editor().setOnKeyListener(m_keyListener);

        // The keyboard search action behaves like Enter.
        editor().setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                BaseUIUtil.hideKeyboardFromBinder(this, editor().getWindowToken());
                executeSearch();
                return true;
            }
            return false;
        });

        if (m_contractQuery != null) {
            editor().setText(m_contractQuery);
            executeSearch();
        }

        m_searchTextWatcherAdapter = new SimpleTextWatcher() {
            @Override public void afterTextChanged(final Editable s) {
                if (!m_preventTextChangeListener) {
                    // Empty text, or type-ahead disabled in settings, drops pending searches and
                    // any deferred type-ahead and shows recents; otherwise the paced type-ahead
                    // runs.
                    if (StringUtils.isEmpty(s.toString()) || !AppConfig.instance().settings().isTypeAheadEnabled()) {
                        getSubscription().clearPendingSearches();
                        executeRecentSearch();
                        editor().requestFocus();
                        cancelTypeAheadPaceTask();
                    } else {
                        executeTypeAheadSearch();
                    }
                }

                toggleVisibilities(s);
            }
        };
    }

    /**
     * Selection is handed to the subscription along with this screen and the fund family scope.
     */
    public void onDerivativeClicked(ContractSection section, Contract contract, QuickAddToWatchlist quickAddToWatchlist) {
        getSubscription().startContractSelection(quickAddToWatchlist, section, contract, this, m_fundFamilyConidEx);
    }

    /**
     * Re-reads extras from the new intent, resets to recents, and then either runs the new preset
     * query or clears the editor.
     */
    @Override
    public void onNewIntentGuarded(final Intent intent) {
        initExtras(intent);

        setScreenState(ScreenState.RECENT_SEARCH);

        if (m_contractQuery != null) {
            editor().setText(m_contractQuery);
            executeSearch();
        } else {
            editor().setText("");
        }
    }

    @Override public void onPause() {
        editor().removeTextChangedListener(m_searchTextWatcherAdapter);
        super.onPause();
    }

    /**
     * The launch is posted to the UI thread because this is reached from the subscription
     * callback.
     */
    public void onRequestEventRepresentativeContractFail(final int conid) {
        runOnUiThread(() -> openForecastTraderInExternalBrowser(conid));
    }

    /**
     * Restores the mode saved under BUNDLE_LIST_VIEW_MODE; a missing value leaves the current
     * state unchanged.
     */
    @Override public void onRestoreInstanceStateGuarded(final Bundle savedInstanceState) {
        super.onRestoreInstanceStateGuarded(savedInstanceState);

        final ScreenState state = (ScreenState) savedInstanceState.getSerializable(BUNDLE_LIST_VIEW_MODE);
        if (state != null)
            setScreenState(state);
    }

    /**
     * Reattaches the watcher removed in onPause and clears any loading indicator left from an
     * earlier search. Unless results or type-ahead were showing, recents are restored;
     * visibilities are then synced to the current text.
     */
    @Override
    public void onResumeGuarded() {
// Reset cancel from prior runs.
        getSubscription().withLaunched(false);

        editor().addTextChangedListener(m_searchTextWatcherAdapter);
        setTypeAheadLoading(false);
        super.onResumeGuarded();

        if (m_screenState != ScreenState.QUERY_RESULT && m_screenState != ScreenState.TYPE_AHEAD_SEARCH)
            executeRecentSearch();

        toggleVisibilities(editor().getText());
    }

    @Override public void onSaveInstanceStateGuarded(final Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);

        outState.putSerializable(BUNDLE_LIST_VIEW_MODE, m_screenState);
    }

    /**
     * Answer to launchAfterResolve from the book trader branch. When available, book trader is the
     * target; otherwise a toast is posted to the UI thread and the default target is used. Either
     * way the usual finishExit runs with the stored return flag.
     */
    public void openAlraFenIfAvailable(final Intent intent, final boolean isAvailable) {
        final RedirectTarget redirectTarget;
        if (isAvailable) {
            redirectTarget = RedirectTarget.BOOK_TRADER;
        } else {
            runOnUiThread(() -> Toast.makeText(this, R.string.BOOK_TRADER_NOT_SUPPORTED, Toast.LENGTH_LONG).show());
            redirectTarget = RedirectTarget.DEFAULT;
        }

        finishExit(intent, redirectTarget, m_returnOnExit);
    }

    public void preventTextChangeListener(final boolean value) {
        m_preventTextChangeListener = value;
    }

    /**
     * Clears the state and calls typeGroupLoaded with empty data, so the old list is replaced
     * before the new query runs: type-ahead goes to typeAheadLoaded with nulls, others to
     * queryLoaded with nulls and sequence 0. Example: executeTypeAheadSearch sets
     * TYPE_AHEAD_SEARCH, this resets it to UNSPECIFIED, and typeGroupLoaded then sets
     * TYPE_AHEAD_SEARCH again. The required derivative sec type comes from the launch intent.
     */
    public void query(final String searchText, final SearchBy searchBy, final String returnOnlySecType,
                      final SearchType searchType) {
        m_screenState = ScreenState.UNSPECIFIED;
        typeGroupLoaded(null, null, null, 0, searchType, null, null);

        final String requiredDerivativeSecType = getIntent().getStringExtra("zenralio.selectcontract.required_derivative_sec_type");
        query(searchText, searchBy, returnOnlySecType, searchType, requiredDerivativeSecType, m_fundFamilyConidEx, null);
    }

    public void query(final String searchText, final SearchBy searchBy, final String returnOnlySecType,
                      final SearchType searchType, final String requiredDerivativeSecType,
                      final String fundFamilyConidEx) {
        query(searchText, searchBy, returnOnlySecType, searchType, requiredDerivativeSecType, fundFamilyConidEx, null);
    }

    /**
     * Every query overload ends here, handing all parameters to the subscription.
     */
    public void query(final String searchText, final SearchBy searchBy, final String returnOnlySecType,
                      final SearchType searchType, final String requiredDerivativeSecType,
                      final String fundFamilyConidEx, final String typeAheadSecTypes) {
        getSubscription().search(searchText, searchBy, returnOnlySecType, searchType, requiredDerivativeSecType,
                             fundFamilyConidEx, typeAheadSecTypes);
    }

    /**
     * Unlike the four-argument query, this does not clear the displayed results first.
     */
    public void queryForTypeAheadSecType(final String searchText, final SearchBy searchBy,
                                         final String returnOnlySecType, final SearchType searchType,
                                         final String typeAheadSecTypes) {
        final String requiredDerivativeSecType = getIntent().getStringExtra("zenralio.selectcontract.required_derivative_sec_type");
        query(searchText, searchBy, returnOnlySecType, searchType, requiredDerivativeSecType, m_fundFamilyConidEx, typeAheadSecTypes);

    }

    /**
     * Empty hook; subclasses override it to show full search results.
     */
    public void queryLoaded(final List<ContractSection> result, final String searchText, final int sequenceId) {
    }

    public void recentLoaded() {
    }

    /**
     * Empty hook reached from proceedWithExitActivity when handleRedirect returns true. The base
     * neither finishes nor sets a result here.
     */
    public void redirect(final Intent intent, final ContractSelectedParcelable contract, final RedirectTarget target) {
    }

    public abstract SecurityType requiredDerivativeSecType();

    public abstract String requiredDerivativeString();

    public ScreenState screenState() {
        return m_screenState;
    }

    /**
     * Uses the explicit title from the intent first, then the redirect target's title, else null.
     */
    public String selectContractTitle() {
        String title = m_selectContractTitle;
        if(title==null)
        {
            if(m_redirectTarget!=null) {
                title = m_redirectTarget.title();
            }
        }
        return title;
    }

    /**
     * Expanded positions are stored in the subscription per query text.
     */
    public void setExpandedItemPositions(final String query, final int[] expandPositions) {
        getSubscription().putIntsFor(query, expandPositions);
    }

    /**
     * The subclass hook runs before the field changes, so it can still read the previous state
     * through screenState().
     */
    public void setScreenState(final ScreenState state) {
        setScreenStateInt(state);
        m_screenState = state;
    }

    public abstract void setScreenStateInt(ScreenState state);

    /**
     * Child screens started here return through onActivityResultGuarded with
     * REQUEST_CONTRACT_DETAILS.
     */
    public void startActivityOnFinish(Intent intent) {
        startActivityForResult(intent, ResultCodes.REQUEST_CONTRACT_DETAILS);
    }

    public abstract void toggleVisibilities(Editable editable);

    public abstract void typeAheadFailed(SearchType searchType);

    /**
     * Behaves the same as pressing Enter in the editor.
     */
    public View.OnClickListener typeAheadHintClickListener() {
        return v -> {
            BaseUIUtil.hideKeyboardFromBinder(this, editor().getWindowToken());
            executeSearch();
        };
    }

    public abstract void typeAheadLoaded(List<ContractBase> result,
                                         List<SymbolSearchResult.SearchEntry> searchEntries,
                                         Map<String, List<ContractBase>> typeAheadSecTypes);

    /**
     * Routes loaded data by state. While recents are showing, incoming results are not displayed
     * and only recentLoaded runs. Otherwise type-ahead data goes to typeAheadLoaded and every
     * other search type to queryLoaded, each after switching the screen state.
     */
    public void typeGroupLoaded(List<ContractSection> result, List<ContractBase> mergedResults, String searchText,
                                int sequenceId, SearchType searchType,
                                List<SymbolSearchResult.SearchEntry> searchEntries,
                                Map<String, List<ContractBase>> typeGroups) {
        if (m_screenState == ScreenState.RECENT_SEARCH) {
            setScreenState(m_screenState);
            recentLoaded();
        }
        else if(SearchType.TYPE_AHEAD.equals(searchType)){
            setScreenState(ScreenState.TYPE_AHEAD_SEARCH);
            typeAheadLoaded(mergedResults, searchEntries, typeGroups);
        } else {
            setScreenState(ScreenState.QUERY_RESULT);
            queryLoaded(result, searchText, sequenceId);
        }
    }
}
