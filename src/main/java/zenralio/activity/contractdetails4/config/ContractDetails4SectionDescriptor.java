package zenralio.activity.contractdetails4.config;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Map;

import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.web.WebAppParams;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import control.Record;

import melneno.RestWebAppName;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import portfolio.PartFlags;

import strings.StringUtils;

/**
 * The sections of the contract details screen: the fragment that shows each, the server's code of
 * it, the market data it needs and when a contract has it. TAB_CONTAINER stands for a tab of
 * sections. A section whose fragment is not part of the app is never shown.
 */
public enum ContractDetails4SectionDescriptor {
    MKT_DATA("zenralio.activity.contractdetails4.mktpanel.ContractDetails4MktDataFragment", "MKT_DATA", R.string.cd4_section_mkt_data),
    CHART("zenralio.activity.contractdetails4.section.chart.ContractDetails4ChartSectionFragment", "CHART", R.string.cd4_section_chart),
    BOOK("zenralio.activity.contractdetails4.section.ContractDetails4BookFragment", "BOOK", R.string.cd4_section_book),
    OPPOSITE_POSITION("zenralio.activity.contractdetails4.section.ContractDetails4OppositePositionSectionFragment", "OPPOSITE_POSITION", R.string.cd4_section_opposite_position),
    FUTURE_SPREADS("zenralio.activity.contractdetails4.section.ContractDetails4CalteLorFragment", "FUTURE_SPREADS", R.string.cd4_section_future_spreads),
    FORECAST_TRADER("zenralio.activity.contractdetails4.section.ContractDetails4ForecastTraderWebappFragment", "FORECAST_TRADER", R.string.cd4_section_forecast_trader),
    FORECAST_RELATED("zenralio.activity.contractdetails4.section.ContractDetails4ForecastTraderRelatedWebappFragment", "FORECAST_RELATED", R.string.cd4_section_forecast_related),
    ASX("zenralio.activity.contractdetails4.section.ContractDetails4AsxFragment", "ASX", R.string.cd4_section_asx),
    ORDERS(null, "ORDERS", R.string.ORDERS),
    NEWS("zenralio.activity.contractdetails4.section.ContractDetails4NewsFragment", "NEWS", R.string.NEWS),
    CALENDAR("zenralio.activity.contractdetails4.section.ContractDetails4CalendarFragment", "CALENDAR", R.string.CALENDAR),
    FUNDAMENTALS_MAIN("zenralio.activity.contractdetails4.section.ContractDetails4FundamentalsMainWebappFragment", "FUNDAMENTALS", R.string.FUNDAMENTALS),
    FUNDAMENTALS_COMPANY("zenralio.activity.contractdetails4.section.ContractDetails4FundamentalsCompanyWebappFragment", "COMPANY", R.string.cd4_section_company),
    FUNDAMENTALS_CUSTOM("zenralio.activity.contractdetails4.section.ContractDetails4FundamentalsCustWebappFragment", "CUSTOM_FUNDAMENTALS", R.string.cd4_section_custom_fundamentals),
    DIVIDENDS("zenralio.impact.dividends.DividendsFragment", "DIVIDENDS", R.string.cd4_section_dividends),
    OPTION_EXERCISE("zenralio.impact.contractdetails3.sections.ContractDetailsOptionExerciseFragment", "OPTION_EXERCISE", R.string.cd4_section_option_exercise),
    HOT_NEWS("zenralio.impact.contractdetails3.sections.web.HotNewsWebAppFragment", "HOT_NEWS", R.string.cd4_section_hot_news),
    NEWS_WEBAPP("zenralio.impact.contractdetails3.sections.web.ContractDetailsNewsWebAppFragment", "NEWS_WEBAPP", R.string.cd4_section_news_webapp),
    CALENDAR_WEBAPP("zenralio.impact.contractdetails3.sections.web.ContractDetailsCalendarFragment", "CALENDAR_WEBAPP", R.string.cd4_section_calendar_webapp),
    MONO("zenralio.impact.contractdetails3.sections.web.ContractDetails3MonoWebappFragment", "MONO", R.string.cd4_section_mono),
    IMPACT_WEBAPP("zenralio.impact.contractdetails3.sections.web.ContractDetailsImpactWebappFragment", "IMPACT_WEBAPP", R.string.cd4_section_impact_webapp),
    TAB_CONTAINER(null, null, 0);

    /** Where a section is shown: in a tab of the screen, or in the bottom sheet. */
    public enum SectionPosition {
        MAIN,
        BOTTOM_SHEET
    }

    public static final String SECTION_KEY = "zenralio.activity.contractdetails4.section";
    public static final String POSITION_KEY = "zenralio.activity.contractdetails4.section_position";
    public static final String CONID_EX_KEY = "zenralio.activity.contractdetails4.conidex";
    public static final String INTENT_COUNTER = "zenralio.intent.counter";
    public static final String CAROUSEL_INDEX = "zenralio.activity.contractdetails4.carousel_idx";

    private final String m_fragmentClass;
    private final String m_serverCode;
    private final int m_titleId;

    ContractDetails4SectionDescriptor(String fragmentClass, String serverCode, int titleId) {
        m_fragmentClass = fragmentClass;
        m_serverCode = serverCode;
        m_titleId = titleId;
    }

    public int titleId() {
        return m_titleId;
    }

    /**
     * Makes the sections known to the section editor (CdSectionEditorActivity), which lists the
     * registered sections; the stored choice names them by their code.
     */
    public static void registerPersistentSections(Context context) {
        for (ContractDetails4SectionDescriptor d : values()) {
            if (d.m_fragmentClass != null && d.m_titleId != 0) {
                PersistentSection.register(d.m_serverCode, context.getString(d.m_titleId), "CONTRACT_DETAILS");
            }
        }
    }

    /** The section's code as the server and the stored section choice name it. */
    public String iServerCodeName() {
        return m_serverCode;
    }

    public String fragmentTag() {
        return "cd4_section_" + name();
    }

    private Class<?> fragmentClass() {
        if (m_fragmentClass == null) {
            return null;
        }
        try {
            Class<?> c = Class.forName(m_fragmentClass);
            // a base class of sections (no screen of its own) shows nothing
            return java.lang.reflect.Modifier.isAbstract(c.getModifiers()) ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public Fragment createFragment() {
        Class<?> c = fragmentClass();
        if (c == null) {
            throw new IllegalStateException("No fragment for section " + this);
        }
        try {
            return (Fragment) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create the fragment of section " + this, e);
        }
    }

    /**
     * Whether the contract of the record has this section in the tab: the section's fragment is
     * part of the app and the contract has such a section (spreads for futures, the forecast
     * sections for event contracts, fundamentals for stocks and funds). Exchange
     * specific sections show only when the record's exchange map names them.
     */
    public boolean sectionAllowed(Record record, ContractDetails4TabDescriptor tab) {
        if (fragmentClass() == null || record == null) {
            return false;
        }
        SecurityType secType = SecurityType.fromCode(record.getSecType());
        switch (this) {
            case FUTURE_SPREADS:
                return secType == SecurityType.FUTURES && caltelor.CalteLorUtils.canShowSpreads(record);
            case FORECAST_TRADER:
            case FORECAST_RELATED:
                // the record's own type: its quote (market type) may come after the screen opens
                return SecurityType.isEventContract(secType) && utils.FeaturesHelper.instance().eventContractsEnabled();
            case ASX:
                String exchanges = record.getExchangeMapKeys();
                return StringUtils.isNotEmpty(exchanges) && Arrays.asList(exchanges.split(",")).contains(m_serverCode);
            case FUNDAMENTALS_MAIN:
            case FUNDAMENTALS_COMPANY:
            case FUNDAMENTALS_CUSTOM:
            case DIVIDENDS:
                return secType == SecurityType.STOCK || secType == SecurityType.FUND;
            case OPTION_EXERCISE:
                return secType == SecurityType.OPTIONS;
            case HOT_NEWS:
            case NEWS_WEBAPP:
            case CALENDAR_WEBAPP:
            case IMPACT_WEBAPP:
                return (secType == SecurityType.STOCK || secType == SecurityType.FUND) && webSection() != null;
            case MONO:
                // the page shows the widgets the record names
                return webSection() != null && record.getSizeString() != null;
            default:
                return true;
        }
    }

    /**
     * The server's description of a web section of the "3" details (qd_sections.json): its title
     * and page; null for other sections and when the server describes none.
     */
    private PersistentSection.SectionDescriptor webSection() {
        PersistentSection section = m_fragmentClass != null && m_fragmentClass.startsWith("zenralio.impact.contractdetails3.sections.web.")
                ? PersistentSection.find(m_serverCode) : null;
        return section != null && StringUtils.isNotEmpty(section.descriptor().relUrl()) ? section.descriptor() : null;
    }

    /** The market data fields the section shows. */
    public IntFlags sectionMktDataFlags(ContractDetailsData cdData) {
        switch (this) {
            case MKT_DATA:
                return new IntFlags(ColumnIds.LAST_PRICE, ColumnIds.BID, ColumnIds.ASK, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT,
                        ColumnIds.HIGH, ColumnIds.LOW, ColumnIds.CLOSE, ColumnIds.VOLUME, ColumnIds.MARKET_DATA_STATUS);
            case TAB_CONTAINER:
                return new IntFlags(ColumnIds.SYMBOL, ColumnIds.SEC_TYPE, ColumnIds.CONID_EX);
            default:
                return new IntFlags(ColumnIds.SEC_TYPE, ColumnIds.CONID_EX);
        }
    }

    /**
     * The init data of the section's web app: the contract (conid, conid and exchange, company
     * name) the page shows; the page's address comes from the server's link of {@link #webAppName()}.
     */
    public WebAppParams restWebAppDataHolder(Record record) {
        WebAppParams params = new WebAppParams();
        if (record != null) {
            String conidEx = record.getConidExch();
            if (StringUtils.isNotEmpty(conidEx)) {
                params.setConid(ConidEx.parseConid(conidEx));
                params.setConidExStr(conidEx);
            }
            params.setCompanyName(record.getCompanyName());
        }
        return params;
    }

    /** The server's link (web app) whose page a web-app section shows; null for native sections. */
    public RestWebAppName webAppName() {
        switch (this) {
            case CALENDAR:
                return RestWebAppName.CALENDAR;
            case NEWS:
                return RestWebAppName.SEARCHABLE_NEWS;
            case FUNDAMENTALS_MAIN:
            case FUNDAMENTALS_COMPANY:
            case FUNDAMENTALS_CUSTOM:
                return RestWebAppName.FUNDAMENTALS;
            case FORECAST_TRADER:
            case FORECAST_RELATED:
                return RestWebAppName.FORECAST_MARKETS;
            default:
                return null;
        }
    }

    /** The portfolio fields the section shows (those of the position sections). */
    public PartFlags sectionPartitionFlags(ContractDetailsData cdData) {
        return new PartFlags();
    }

    /** The section named by the arguments of its fragment; TAB_CONTAINER when none is named. */
    public static ContractDetails4SectionDescriptor fromBundle(Bundle args) {
        String name = args != null ? args.getString(SECTION_KEY) : null;
        if (name != null) {
            for (ContractDetails4SectionDescriptor d : values()) {
                if (d.name().equals(name)) {
                    return d;
                }
            }
        }
        return TAB_CONTAINER;
    }

    /** The section of a stored code, or null. */
    public static ContractDetails4SectionDescriptor fromServerCode(String code) {
        for (ContractDetails4SectionDescriptor d : values()) {
            if (d.m_serverCode != null && d.m_serverCode.equals(code)) {
                return d;
            }
        }
        return null;
    }

    /** The arguments of a section's fragment. */
    public static Bundle prepareFragmentBundle(ContractDetails4SectionDescriptor section, Record record, Map sectionConfig,
                                               SectionPosition position, int intentCounter, int carouselIndex) {
        Bundle args = new Bundle();
        args.putString(SECTION_KEY, section.name());
        args.putString(POSITION_KEY, position.name());
        if (record != null) {
            args.putString(CONID_EX_KEY, record.getConidExch());
            // the contract as the sections that read the details' data from their arguments take it
            args.putParcelable("zenralio.contractdetails.data", app.contracts.select.ContractSelectedParcelable.fromRecord(record));
            if (section == FUTURE_SPREADS) {
                // the contract, its symbol and futures exchanges the spreads are asked for
                args.putAll(caltelor.CalteLorUtils.createArguments(record));
            }
            if (section == OPTION_EXERCISE) {
                // a section of the "3" details: its name and layout, as its SectionDescriptor reads them
                args.putString(zenralio.impact.contractdetails3.config.SectionDescriptor.NAME, section.name());
                args.putInt(zenralio.impact.contractdetails3.config.SectionDescriptor.LAYOUT_ID, R.layout.contract_details_3_option_exercise_section);
            }
            PersistentSection.SectionDescriptor web = section.webSection();
            if (web != null) {
                // a web section of the "3" details: its name, title and the page the server describes for the contract
                args.putString(zenralio.impact.contractdetails3.config.SectionDescriptor.NAME, section.name());
                args.putString(zenralio.impact.contractdetails3.config.SectionDescriptor.TITLE, web.getTitle());
                args.putBoolean(zenralio.impact.contractdetails3.config.SectionDescriptor.SHOW_TITLE, true);
                args.putString(zenralio.impact.contractdetails3.config.SectionDescriptor.MORE_URL, web.moreUrl());
                if (StringUtils.isNotEmpty(web.moreUrl())) {
                    // the header's link opens the section's "more" page
                    args.putString(zenralio.impact.contractdetails3.config.SectionDescriptor.LINK_TEXT, app.resources.AndroidResources.getString(R.string.cd4_section_more));
                }
                args.putParcelable(zenralio.impact.contractdetails3.config.SectionDescriptor.WEB_APP_PARAMS,
                        section.restWebAppDataHolder(record).setBaseUrl(web.baseUrl()).setRelUrl(web.relUrl()));
            }
        }
        args.putInt(INTENT_COUNTER, intentCounter);
        args.putInt(CAROUSEL_INDEX, carouselIndex);
        return args;
    }
}
