/*
 * Mutable bundle of parameters for opening a web app: URLs, contract ids, SSO settings, display
 * rules, query maps and free-form strings. Setters return this so calls can be chained. The class
 * is Parcelable, and writeToParcel and the Parcel constructor must handle the same fields in the
 * same order with matching read and write calls. copyFromMerge overlays the set fields of another
 * instance onto this one. clone copies every field, giving the list and maps new containers.
 */
package zenralio.shared.web;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pb.LinkInfo;

import ssoserver.AppSection;
import ssoserver.RestWebAppSsoParamsMgr.SSOTypeForWebApps;

/**
 * Web Application injectable parameters bundle. No any UI - just a Java structure to aggregate parameters.
 *
 * It's mutable object.
 *
 */
public class WebAppParams implements Parcelable {
    /**
     * Only two fields are set: SSO is skipped exactly when the link does not require it, and the
     * base URL is the link's URL. Every other field stays null or false.
     */
    public static WebAppParams fromPbParams(final LinkInfo linkInfo) {
        return new WebAppParams()
                .setSkipSsoAuthentication(!linkInfo.isSsoRequired())
                .setBaseUrl(linkInfo.getUrl());
    }

    //-------------------------------------------------------------------------
    public String m_from;
    public String m_lensCodeName;
    public String m_newsArticleId;
    /**
     * Both clone and copyFromMerge copy this array by reference, so the copies share it.
     */
    public String[] m_tradingIneligibilityReasons;
    public String m_companyName;
    public String m_tradeExecId;

    /**
     * When non-empty, conidString returns this in preference to m_conid.
     */
    public String m_conidExStr;
    public Integer m_conid;
    public boolean m_skipSsoAuthentication;
    public String m_baseUrl;
    public String m_relUrl;

    public String m_title;
    public String m_accountAllocationId;
    public AppSection m_ssoAction;
    public boolean m_allowNavigateInExtBrowser;
    /**
     * Raw list. Its elements must be values that Parcel.writeList can write, and it is rebuilt
     * with the system class loader on read.
     */
    public List m_displayRules;
    public Integer m_conidOverride;
    public Map m_hints;
    /**
     * getUriQuery, setUriQuery and the typed getUriQueryParams/setUriQueryParams all use this one
     * field.
     */
    public Map m_uriQuery;
    public String m_widgetsList;
    public String m_extraParamsFormatted;
    public String m_valueForAllAccounts;
    public boolean m_simplifiedMode;
    public SSOTypeForWebApps m_ssoType;
    public String m_srcProcess;
    public String m_context;
    public String m_auxiliaryUrl;
    public String m_auxiliaryData;
    public String m_ruleGroupName;
    //-------------------------------------------------------------------------
    public WebAppParams() {

    }

    /**
     * Required by Parcelable; unmarshalling goes through the Parcel constructor.
     */
    public static final Creator<WebAppParams> CREATOR = new Creator<WebAppParams>() {
        @Override
        public WebAppParams createFromParcel(Parcel in) {
            return new WebAppParams(in);
        }

        @Override
        public WebAppParams[] newArray(int size) {
            return new WebAppParams[size];
        }
    };

    /**
     * Parcel.readBoolean exists only from API 29 (Q); earlier levels use an int holding 1 or 0.
     * Writer and reader both test SDK_INT, so on one device they take the same branch.
     */
    public static boolean readBooleanCompat(final Parcel in) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return in.readBoolean();
        } else {
            return in.readInt() == 1;
        }
    }
    public static void writeBooleanCompat(final Parcel out, final boolean value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            out.writeBoolean(value);
        } else {
            out.writeInt(value ? 1 : 0);
        }
    }

    /**
     * Reads fields in exactly writeToParcel's order, and a mismatch shifts every later field.
     * Because writeToParcel writes "" for null or empty base URL, relative URL, title, news id,
     * company name, exec id, allocation id and conidExStr, those come back as "" rather than null.
     * The other strings keep null.
     */
    public WebAppParams(Parcel in) {
        //sync copyFromMerge
        final ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        m_baseUrl = in.readString();
        m_relUrl = in.readString();
        // readValue pairs with writeValue, so a null Integer round-trips as null.
        m_conid = (Integer) in.readValue(null);
        m_conidOverride = (Integer) in.readValue(null);
        m_title = in.readString();
        m_skipSsoAuthentication = readBooleanCompat(in);
        m_newsArticleId = in.readString();
        m_tradingIneligibilityReasons = in.createStringArray();
        m_companyName = in.readString();
        m_tradeExecId = in.readString();
        m_accountAllocationId = in.readString();
        m_conidExStr = in.readString();
        // readSerializable pairs with writeSerializable; null stays null.
        m_ssoAction = (AppSection) in.readSerializable();
        m_allowNavigateInExtBrowser = readBooleanCompat(in);
        m_context = in.readString();
        m_from = in.readString();
        m_displayRules = in.readArrayList(classLoader);
        m_widgetsList = in.readString();
        m_hints = in.readHashMap(classLoader);
        m_lensCodeName = in.readString();
        m_uriQuery = in.readHashMap(classLoader);
        m_extraParamsFormatted = in.readString();
        m_valueForAllAccounts = in.readString();
        m_simplifiedMode = readBooleanCompat(in);
        m_ssoType = (SSOTypeForWebApps) in.readSerializable();
        m_srcProcess = in.readString();
        m_auxiliaryUrl = in.readString();
        m_auxiliaryData = in.readString();
        m_ruleGroupName = in.readString();

    }

    public WebAppParams setExtraParamsFormatted(final String extraParamsFormatted) {
        m_extraParamsFormatted = extraParamsFormatted;
        return this;
    }

    public String getExtraParamsFormatted() {
        return m_extraParamsFormatted;
    }

    public WebAppParams setFrom(final String from) {
        m_from = from;
        return this;
    }

    public String getFrom() {
        return m_from;
    }

    public WebAppParams setLensCodeName(final String lensCodeName) {
        m_lensCodeName = lensCodeName;
        return this;
    }

    public String getLensCodeName() {
        return m_lensCodeName;
    }

    public WebAppParams setNewsArticleId(final String newsArticleId) {
        m_newsArticleId = newsArticleId;
        return this;
    }

    public String getNewsArticleId() {
        return m_newsArticleId;
    }

    public WebAppParams setRelUrl(final String relUrl) {
        m_relUrl = relUrl;
        return this;
    }

    public String getRelUrl() {
        return m_relUrl;
    }

    public WebAppParams setSimplifiedMode(final boolean simplifiedMode) {
        m_simplifiedMode = simplifiedMode;
        return this;
    }

    public boolean isSimplifiedMode() {
        return m_simplifiedMode;
    }

    public WebAppParams setSkipSsoAuthentication(final boolean skipSsoAuthentication) {
        m_skipSsoAuthentication = skipSsoAuthentication;
        return this;
    }

    public boolean isSkipSsoAuthentication() {
        return m_skipSsoAuthentication;
    }

    public WebAppParams setSrcProcess(final String srcProcess) {
        m_srcProcess = srcProcess;
        return this;
    }

    public String getSrcProcess() {
        return m_srcProcess;
    }

    public WebAppParams setSsoAction(final AppSection ssoAction) {
        m_ssoAction = ssoAction;
        return this;
    }

    public AppSection getSsoAction() {
        return m_ssoAction;
    }

    public WebAppParams setSsoType(final SSOTypeForWebApps ssoType) {
        m_ssoType = ssoType;
        return this;
    }

    public SSOTypeForWebApps getSsoType() {
        return m_ssoType;
    }

    public WebAppParams setTitle(final String title) {
        m_title = title;
        return this;
    }
    public String getTitle() {
        return m_title;
    }

    public WebAppParams setTradeExecId(final String tradeExecId) {
        m_tradeExecId = tradeExecId;
        return this;
    }

    public String getTradeExecId() {
        return m_tradeExecId;
    }

    public WebAppParams setTradingIneligibilityReasons(final String[] tradingIneligibilityReason) {
        m_tradingIneligibilityReasons = tradingIneligibilityReason;
        return this;
    }
    public String[] getTradingIneligibilityReasons() {
        return m_tradingIneligibilityReasons;
    }

    public WebAppParams setConidOverride(final Integer conidOverride) {
        m_conidOverride = conidOverride;
        return this;
    }
    public Integer getConidOverride() {
        return m_conidOverride;
    }

    public WebAppParams setAccountAllocationId(final String accountAllocationId) {
        m_accountAllocationId = accountAllocationId;
        return this;
    }

    public String getAccountAllocationId() {
        return m_accountAllocationId;
    }

    /**
     * Non-superset merge: only fields that are set in other overwrite this instance's values.
     */
    public void copyFrom(final WebAppParams other) {
        copyFromMerge(other, false);
    }
    /** Copies the fields set in {@code from}; base URL, auxiliary data and allowNavigateInExtBrowser are not copied.
     * @param superset if true, copies the fields whether set or not
     * */
    public void copyFromMerge(final WebAppParams from, final boolean superset) {
        // For example, with this relUrl "a" and from.relUrl "": a plain merge keeps "a", while a
        // superset merge sets "". m_auxiliaryUrl and m_ruleGroupName are also left as they are in
        // both modes.
        if (superset || StringUtils.isNotEmpty(from.m_relUrl)) {
            m_relUrl = from.m_relUrl;
        }
        if (superset || from.m_conid != null) {
            m_conid = from.m_conid;
        }
        if (superset || from.m_conidOverride != null) {
            m_conidOverride = from.m_conidOverride;
        }
        if (superset || StringUtils.isNotEmpty(from.m_conidExStr )) {
            m_conidExStr  = from.m_conidExStr ;
        }
        if (superset || StringUtils.isNotEmpty(from.m_title)) {
            m_title = from.m_title;

        }

        // This boolean, like m_simplifiedMode below, is always overwritten, because false cannot
        // be told apart from unset.
        m_skipSsoAuthentication = from.m_skipSsoAuthentication;

        if (superset || StringUtils.isNotEmpty(from.m_newsArticleId)) {
            m_newsArticleId = from.m_newsArticleId;
        }
        if (superset || from.m_tradingIneligibilityReasons != null) {
            m_tradingIneligibilityReasons = from.m_tradingIneligibilityReasons;
        }

        if (superset || StringUtils.isNotEmpty(from.m_companyName)) {
            m_companyName = from.m_companyName;
        }
        if (superset || StringUtils.isNotEmpty(from.m_tradeExecId)) {
            m_tradeExecId = from.m_tradeExecId;
        }
        if (superset || StringUtils.isNotEmpty(from.m_accountAllocationId)) {
            m_accountAllocationId = from.m_accountAllocationId;
        }

        if (superset || from.m_ssoAction != null) {
            m_ssoAction = from.m_ssoAction;
        }
        if (superset || StringUtils.isNotEmpty(from.m_context)) {
            m_context = from.m_context;
        }
        if (superset || StringUtils.isNotEmpty(from.m_from)) {
            m_from = from.m_from;
        }
        // The list and maps are assigned by reference, so after a merge both instances share them;
        // clone, by contrast, makes new containers.
        if (superset || from.m_displayRules != null) {
            m_displayRules = from.m_displayRules;
        }
        if (superset || from.m_hints != null) {
            m_hints = from.m_hints;
        }

        if (superset || StringUtils.isNotEmpty(from.m_lensCodeName)) {
            m_lensCodeName = from.m_lensCodeName;
        }
        if (superset || from.m_uriQuery != null) {
            m_uriQuery = from.m_uriQuery;
        }
        if (superset || StringUtils.isNotEmpty(from.m_widgetsList)) {
            m_widgetsList = from.m_widgetsList;
        }
        if (superset || StringUtils.isNotEmpty(from.m_extraParamsFormatted)) {
            m_extraParamsFormatted = from.m_extraParamsFormatted;
        }
        if (superset || StringUtils.isNotEmpty(from.m_valueForAllAccounts)) {
            m_valueForAllAccounts = from.m_valueForAllAccounts;
        }
        m_simplifiedMode = from.m_simplifiedMode;

        if (superset || from.m_ssoType != null) {
            m_ssoType = from.m_ssoType;
        }
        if (superset || StringUtils.isNotEmpty(from.m_srcProcess)) {
            m_srcProcess = from.m_srcProcess;
        }
    }

    public WebAppParams setAllowNavigateInExtBrowser(final boolean allowNavigateInExtBrowser) {
        m_allowNavigateInExtBrowser = allowNavigateInExtBrowser;
        return this;
    }

    public WebAppParams setUriQuery(final Map uriQuery) {
        m_uriQuery = uriQuery;
        return this;
    }

    public Map getUriQuery() {
        return m_uriQuery;
    }

    /** The extra query parameters of the page URL (name to value), or null. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getUriQueryParams() {
        return m_uriQuery;
    }

    public WebAppParams setUriQueryParams(final Map<String, String> uriQuery) {
        m_uriQuery = uriQuery;
        return this;
    }

    public boolean isAllowNavigateInExtBrowser() {
        return m_allowNavigateInExtBrowser;
    }

    public WebAppParams setValueForAllAccounts(final String valueForAllAccounts) {
        m_valueForAllAccounts = valueForAllAccounts;
        return this;
    }

    public WebAppParams setBaseUrl(final String baseUrl) {
        m_baseUrl = baseUrl;
        return this;
    }

    public String getValueForAllAccounts() {
        return m_valueForAllAccounts;
    }

    public String getBaseUrl() {
        return m_baseUrl;
    }

    public WebAppParams setWidgetsList(final String widgetsList) {
        m_widgetsList = widgetsList;
        return this;
    }

    public WebAppParams setAuxiliaryUrl(final String auxiliaryUrl) {
        m_auxiliaryUrl = auxiliaryUrl;
        return this;
    }

    public String getWidgetsList() {
        return m_widgetsList;
    }

    public String getAuxiliaryUrl() {
        return m_auxiliaryUrl;
    }

    /**
     * Builds a new instance field by field rather than calling super.clone. It copies every field,
     * including those copyFromMerge skips.
     */
    @Override
    public WebAppParams clone() {
        final WebAppParams in = this;
        final WebAppParams obj = new WebAppParams();
        obj.m_baseUrl = in.m_baseUrl;
        obj.m_relUrl = in.m_relUrl;
        obj.m_conid = in.m_conid;
        obj.m_conidOverride = in.m_conidOverride;
        obj.m_title = in.m_title;
        obj.m_skipSsoAuthentication = in.m_skipSsoAuthentication;
        obj.m_newsArticleId = in.m_newsArticleId;
        obj.m_tradingIneligibilityReasons = in.m_tradingIneligibilityReasons;
        obj.m_companyName = in.m_companyName;
        obj.m_tradeExecId = in.m_tradeExecId;
        obj.m_accountAllocationId = in.m_accountAllocationId;
        obj.m_conidExStr  = in.m_conidExStr;
        obj.m_ssoAction = in.m_ssoAction;
        obj.m_allowNavigateInExtBrowser = in.m_allowNavigateInExtBrowser;
        obj.m_context = in.m_context;
        obj.m_from = in.m_from;
        // The list and maps get new containers, so adding or removing entries in the copy leaves
        // the original intact. The elements themselves, like the array, are still shared.
        obj.m_displayRules =  in.m_displayRules == null ? null : new ArrayList<>(in.m_displayRules);
        obj.m_widgetsList = in.m_widgetsList;
        obj.m_hints =  in.m_hints == null ? null : new HashMap<>(in.m_hints);
        obj.m_lensCodeName = in.m_lensCodeName;
        obj.m_uriQuery =  in.m_uriQuery == null ? null : new HashMap<>(in.m_uriQuery);
        obj.m_extraParamsFormatted = in.m_extraParamsFormatted;
        obj.m_valueForAllAccounts = in.m_valueForAllAccounts;
        obj.m_simplifiedMode = in.m_simplifiedMode;
        obj.m_ssoType = in.m_ssoType;
        obj.m_srcProcess = in.m_srcProcess;

        obj.m_auxiliaryUrl = in.m_auxiliaryUrl;
        obj.m_auxiliaryData = in.m_auxiliaryData;
        obj.m_ruleGroupName = in.m_ruleGroupName;
        return obj;
    }

    public WebAppParams setCompanyName(final String companyName) {
        m_companyName = companyName;
        return this;
    }

    public String getCompanyName() {
        return m_companyName;
    }

    public WebAppParams setConid(final Integer conid) {
        m_conid = conid;
        return this;
    }

    public Integer getConid() {
        return m_conid;
    }

    /**
     * Alias of getConid.
     */
    public Integer conid() {
        return m_conid;
    }

    /** The symbol the web app is opened for: the title it was started with. */
    public String symbol() {
        return m_title;
    }

    public String companyName() {
        return m_companyName;
    }

    public String execId() {
        return m_tradeExecId;
    }

    public WebAppParams setConidExStr (final String conidExStr ) {
        m_conidExStr = conidExStr;;
        return this;
    }

    public String getConidExStr () {
        return m_conidExStr;
    }

    /** The contract as "conid@exchange" when known, else its conid alone; null when neither is set. */
    public String conidString() {
        // For example, a conidExStr of "12345@SMART" is returned as is. With an empty one and
        // m_conid 12345 the result is "12345", and with both unset it is null.
        if (StringUtils.isNotEmpty(m_conidExStr)) {
            return m_conidExStr;
        }
        return m_conid != null ? String.valueOf(m_conid) : null;
    }

    /** A copy of these params whose page is the given path (relative to the web app's address). */
    public WebAppParams withPath(final String relUrl) {
        // Works on a clone, so this instance's relUrl is unchanged.
        return clone().setRelUrl(relUrl);
    }

    public WebAppParams setContext(final String context) {
        m_context = context;
        return this;
    }

    public String getContext() {
        return m_context;
    }

    public WebAppParams setAuxiliaryData(final String auxiliaryData) {
        m_auxiliaryData = auxiliaryData;
        return this;
    }

    public String getAuxiliaryData() {
        return m_auxiliaryData;
    }

    @Override
    public String toString() {
        // The array prints as its type and identity hash, not its elements, and a null SSO type
        // prints as "null" instead of calling codeName.
        return  "Hash code = " + Integer.toHexString(hashCode()) +
                " m_baseUrl = " + m_baseUrl +
                " m_relUrl = " + m_relUrl +
                " m_conid = " + m_conid +
                " m_title = " + m_title +
                " m_skipSsoAuthentication = " + m_skipSsoAuthentication +
                " m_newsArticleId = " + m_newsArticleId +
                " m_tradingIneligibilityReasons = " + m_tradingIneligibilityReasons +
                " m_companyName = " + m_companyName +
                " m_tradeExecId = " + m_tradeExecId +
                " m_accountAllocationId = " + m_accountAllocationId +
                " m_conidExStr = " + m_conidExStr  +
                " m_ssoAction = " + m_ssoAction +
                " m_allowNavigateInExtBrowser = " + m_allowNavigateInExtBrowser +
                " m_context = " + m_context +
                " m_from = " + m_from +
                " m_displayRules = " + m_displayRules +
                " m_widgetsList = " + m_widgetsList +
                " m_hints = " + m_hints +
                " m_lensCodeName = " + m_lensCodeName +
                " m_uriQuery = " + m_uriQuery +
                " m_extraParamsFormatted = " + m_extraParamsFormatted +
                " m_valueForAllAccounts = " + m_valueForAllAccounts +
                " m_simplifiedMode = " + m_simplifiedMode +
                " m_ssoType = " + (m_ssoType != null ? m_ssoType.codeName() : "null") +
                " m_srcProcess = " + m_srcProcess;
    }

    public WebAppParams setDisplayRules(final List displayRules) {
        m_displayRules = displayRules;
        return this;
    }

    public List getDisplayRules() {
        return m_displayRules;
    }

    /** Name of the group of display rules the page is shown under; null when none is set. */
    public String getRuleGroupName() {
        return m_ruleGroupName;
    }

    public WebAppParams setRuleGroupName(final String ruleGroupName) {
        m_ruleGroupName = ruleGroupName;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null or empty strings in this first group are written as "", so the reader never sees
        // null for them.
        dest.writeString(StringUtils.isNotEmpty(m_baseUrl) ? m_baseUrl : "");
        dest.writeString(StringUtils.isNotEmpty(m_relUrl) ? m_relUrl : "");
        dest.writeValue(m_conid);
        dest.writeValue(m_conidOverride);
        dest.writeString(StringUtils.isNotEmpty(m_title) ? m_title : "");
        writeBooleanCompat(dest, m_skipSsoAuthentication);
        dest.writeString(StringUtils.isNotEmpty(m_newsArticleId) ? m_newsArticleId : "");
        // A null or empty array is written as null, which createStringArray reads back as null.
        dest.writeStringArray(!StringUtils.isEmpty(m_tradingIneligibilityReasons) ? m_tradingIneligibilityReasons : null);
        dest.writeString(StringUtils.isNotEmpty(m_companyName) ? m_companyName : "");
        dest.writeString(StringUtils.isNotEmpty(m_tradeExecId) ? m_tradeExecId : "");
        dest.writeString(StringUtils.isNotEmpty(m_accountAllocationId) ? m_accountAllocationId : "");
        dest.writeString(StringUtils.isNotEmpty(m_conidExStr ) ? m_conidExStr  : "");
        dest.writeSerializable(m_ssoAction);
        writeBooleanCompat(dest, m_allowNavigateInExtBrowser);
        // From here on, strings are written as they are, and null is preserved.
        dest.writeString(m_context);
        dest.writeString(m_from);
        // Parcel writes each list element and map entry with writeValue, which throws at runtime
        // for a value it cannot marshal.
        dest.writeList(m_displayRules);

        dest.writeString(m_widgetsList);
        dest.writeMap(m_hints);

        dest.writeString(m_lensCodeName);
        dest.writeMap(m_uriQuery);

        dest.writeString(m_extraParamsFormatted);
        dest.writeString(m_valueForAllAccounts);
        writeBooleanCompat(dest, m_simplifiedMode);

        // The serialized SSO type must stay in this position to match the read of m_ssoType.
        dest.writeSerializable(m_ssoType);
        dest.writeString(m_srcProcess);
        dest.writeString(m_auxiliaryUrl);
        dest.writeString(m_auxiliaryData);
        dest.writeString(m_ruleGroupName);

    }







}
