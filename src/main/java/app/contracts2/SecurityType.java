package app.contracts2;

import control.AppConfig;
import control.FeatureFlags;
import control.Record;

import html.HtmlUtils;

import app.resources.ids.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.FeaturesHelper;
import utils.Logger;

/**
 * Financial security types used across the application.
 *
 * <p>Each security type has a short <code>code</code> (such as "STK", "OPT")
 * and a human readable <code>label</code>. This class also contains helper
 * methods for converting codes to types and for checking which groups a
 * type belongs to.</p>
 *
 * <p><code>BY_CODE</code> is a Hashtable holding the code-to-instance
 * mappings; every instance registers itself there on construction.</p>
 */
public class SecurityType {

	/** flag checked together with the fetch setting, see isFetchEnabled */
	public static final AtomicBoolean loaded = new AtomicBoolean();
	/** hash map of security types */
	public static final Map BY_CODE = new Hashtable<>();
	/** unknown security type (by default) */
	public static final SecurityType UNKNOWN = new SecurityType( "UNK", "Unknown");
	/** stock instrument type */
	public static final SecurityType STOCK = new SecurityType( "STK", "Stock", HtmlUtils.getText( HtmlUtils.STOCK_NAME), HtmlUtils.getText( HtmlUtils.STOCK_LABEL));
	/** futures instrument type */
	public static final SecurityType FUTURES = new SecurityType( "FUT", "Futures", HtmlUtils.getText( HtmlUtils.FUTURES_NAME), HtmlUtils.getText( HtmlUtils.FUTURES_NAME));
	/** options instrument type */
	public static final SecurityType OPTIONS = new SecurityType("OPT", "Options", HtmlUtils.getText( HtmlUtils.OPTIONS_NAME), HtmlUtils.getText( HtmlUtils.OPTIONS_NAME));
	/** index instrument type */
	public static final SecurityType INDEX = new SecurityType( "IND", "Index", HtmlUtils.getText( HtmlUtils.INDEX_NAME), HtmlUtils.getText( HtmlUtils.INDEX_LABEL));
	/** futures options instrument type */
	public static final SecurityType FUTURES_OPTIONS = new SecurityType( "FOP", "Futures Options", HtmlUtils.getText( HtmlUtils.FUTURES_OPTIONS_NAME), HtmlUtils.getText( HtmlUtils.FUTURES_OPTIONS_NAME));
	/** warrant instrument type */
	public static final SecurityType WARRANT = new SecurityType( "WAR", "Warrant", HtmlUtils.getText( HtmlUtils.WARRANT_NAME), HtmlUtils.getText( HtmlUtils.WARRANT_LABEL));
	/** forex instrument type */
	public static final SecurityType FOREX = new SecurityType( "CASH", "Forex", HtmlUtils.getText( HtmlUtils.FOREX_NAME), HtmlUtils.getText( HtmlUtils.FOREX_LABEL));
	/** bag instrument type */
	public static final SecurityType BAG = new SecurityType( "BAG", "BAG", HtmlUtils.getText( HtmlUtils.BAG_NAME));
	/** index option instrument type */
	public static final SecurityType INDEX_OPTION = new SecurityType( "IOPT", HtmlUtils.getText( HtmlUtils.INDEX_OPTION_NAME));
	/** cfd instrument type */
	public static final SecurityType CFD = new SecurityType( "CFD", "CFD", "CFD", HtmlUtils.getText( HtmlUtils.CFD_LABEL));
	/** commodity instrument type */
	public static final SecurityType COMMODITY = new SecurityType( "CMDTY", "Commodity", HtmlUtils.getText( HtmlUtils.COMMODITY_NAME), HtmlUtils.getText( HtmlUtils.COMMODITY_LABEL));
	/** bond instrument type */
	public static final SecurityType BOND = new SecurityType( "BOND", "Bond", HtmlUtils.getText( HtmlUtils.BOND_NAME), HtmlUtils.getText( HtmlUtils.BOND_NAME));
	/** bill instrument type */
	public static final SecurityType BILL = new SecurityType( "BILL", "Bill");
	/** fixed instrument type */
	public static final SecurityType FIXED = new SecurityType( "FIXED", "Fixed");
	/** fund product instrument type */
	public static final SecurityType FUND = new SecurityType( "FUND", "Fund", HtmlUtils.getText( HtmlUtils.FUND_NAME), HtmlUtils.getText( HtmlUtils.FUND_NAME));
	/** physical standard instrument type */
	public static final SecurityType PHYSICAL_STANDARD = new SecurityType("PHYSS", "Physical Standard");
	/** physical instance instrument type */
	public static final SecurityType PHYSICAL_INSTANCE = new SecurityType("PHYSI", "Physical Instance");
	/** forward contract instrument type */
	public static final SecurityType FORWARD     = new SecurityType("FWD", "Forward");
	/** internal combo type */
	public static final SecurityType INTERNAL_BAG = new SecurityType("Int BAG", "Int Comb");
	/** SBL instrument type */
	public static final SecurityType SBL = new SecurityType("SLB", "SBL");
	/** crypto currency */
	public static final SecurityType CRYPTO = new SecurityType("CRYPTO", "CRYPTO", HtmlUtils.getText( HtmlUtils.CRYPTO_NAME));
	/** Event contracts */
	public static final SecurityType EVENT_CONTRACT = new SecurityType("EC", "Event Contracts", SecurityType::getTypeLabel);

	/** all instrument types */
	/** Prices of this type are shown without trailing zeros unless decimals are set. */
	public static final SecurityType TRIM_ZEROS_TYPE = CRYPTO;
	/** The type of a pick that names none. */
	public static final SecurityType DEFAULT = UNKNOWN;
	/** A combination the user builds: its symbol is the text the user gave. */
	public static final SecurityType CUSTOM = INTERNAL_BAG;

	/** A CFD on a US stock: described like the stock itself. */
	public static final SecurityType USStockCFD = CFD;

	/** Types whose records are named by their display symbol (derivatives) rather than the symbol. */
	public static boolean isDisplaySymbolType(SecurityType type) {
		return type != null && isDerivative(type);
	}

	/** Sub-types that are also named by their display symbol. */
	public static boolean isDisplaySymbolSubtype(SecurityType type) {
		return type == BOND || type == BILL;
	}

	public static final List ALL_TYPES = Arrays.asList( STOCK, OPTIONS, FUTURES, COMMODITY, CFD, WARRANT, BOND, BILL, FIXED, FUND, FUTURES_OPTIONS);
	/** summary instrument types */
	public static final List SUMMARY_TYPES = Arrays.asList( STOCK, OPTIONS, FUTURES, COMMODITY, CFD, WARRANT, FOREX, FUTURES_OPTIONS);
	/** listed instrument types */
	public static final List LISTED_TYPES = Arrays.asList( FUTURES, OPTIONS, WARRANT, INDEX_OPTION, FUTURES_OPTIONS, SecurityType.CFD, SecurityType.FORWARD, SecurityType.SBL, EVENT_CONTRACT );
	/** stock and fund types */
	public static final List FUND_TYPES  = Arrays.asList( STOCK, FUND);
	/** instrument types always allowed in the filter */
	public static  final List MULTI_LEG_TYPES = Arrays.asList( STOCK,FUND,CRYPTO, OPTIONS, BAG);
	/** restricted types */
	public static final List RESTRICTED_TYPES  = Collections.unmodifiableList( Arrays.asList( CFD, FOREX ) ) ;
	/** codes of the restricted types */
	public static final List RESTRICTED_NAMES  = Collections.unmodifiableList( Arrays.asList( new String[]{ CFD.toString(), FOREX.toString() } ) ) ;
	public static final List BOND_FUND_TYPES  = Arrays.asList( FUND, BOND);
	/**
	 * Backs isMultiLeg. It is separate from MULTI_LEG_TYPES, which holds more types.
	 */
	public static final List STOCK_CRYPTO_TYPES = Arrays.asList( STOCK, CRYPTO);
	/** supported instrument types, physical types only when enabled */
	public static final List SUPPORTED_TYPES;
	/** enabled types plus event contracts unless these are hidden */
	public static final List QUERYABLE_TYPES;
	/** enabled types which the user can query */
	public static final List ENABLED_TYPES;
	/** flagged instrument types */
	public static final List FLAGGED_TYPES;

	static {
		// The lists built by Arrays.asList have a fixed size, so each is copied into an ArrayList
		// before anything is added. Calling add on the original would throw
		// UnsupportedOperationException.
		List supported = Arrays.asList( STOCK, FUTURES, OPTIONS, INDEX, FUTURES_OPTIONS, WARRANT, FOREX, COMMODITY, CFD, BAG, INDEX_OPTION, BOND, BILL, FIXED, FUND, CRYPTO, EVENT_CONTRACT);
		List enabled = Arrays.asList( STOCK, INDEX, OPTIONS, FUTURES, FUND, FOREX, COMMODITY, CFD, WARRANT, BOND, CRYPTO, FUTURES_OPTIONS);
		List flagged = Arrays.asList( STOCK, OPTIONS, FUTURES, FOREX, COMMODITY, CFD, WARRANT, BOND, BILL, FIXED, FUND, CRYPTO);
		// The flag is read once, at class load. Physical types join only the supported list, never
		// the enabled or flagged lists.
		if( FeatureFlags.PHYSICAL_TYPES.isEnabled( true)) {
			supported = new ArrayList<>( supported);
			supported.add( PHYSICAL_STANDARD);
			supported.add( PHYSICAL_INSTANCE);
		}
		// This must run before event contracts are appended. ENABLED_TYPES never holds
		// EVENT_CONTRACT, while QUERYABLE_TYPES may.
		ENABLED_TYPES = Collections.unmodifiableList( enabled);
		// Reassigning enabled here changes only what QUERYABLE_TYPES wraps.
		if( !AppConfig.isEventContractsHidden()) {
			enabled = new ArrayList<>( enabled);
			enabled.add( EVENT_CONTRACT);
		}
		// These are unmodifiable wrappers, so callers cannot add or remove types at runtime.
		SUPPORTED_TYPES = Collections.unmodifiableList( supported);
		QUERYABLE_TYPES = Collections.unmodifiableList( enabled);
		FLAGGED_TYPES = Collections.unmodifiableList( flagged);
	}

	/** code string for the security type */
	public final String code;
	/** label name for the security type */
	public final String label;
	/** type name used when no supplier gives one */
	public String alias;
	/** display name if any */
	public final String fallbackName;
	/** for lazy handling of name */
	public Supplier nameSupplier;

	/**
	 * ctor
	 * @param code          3-char code
	 * @param label         label name
	 * @param nameSupplier  supplies the name
	 */
	public SecurityType( String code, String label, Supplier nameSupplier) {
		// With this constructor alias and fallbackName start as null, so the display name comes
		// from the supplier. A code already in BY_CODE is replaced, and fromCode then returns the
		// newest instance.
		this.code = code;
		this.label = label;
		alias = null;
		fallbackName = null;
		this.nameSupplier = nameSupplier;
		// ensure put at end
		BY_CODE.put( code, this);
	}

	/**
	 * ctor
	 * @param code   3-char code
	 * @param label  label name
	 */
	public SecurityType( String code, String label) {
		// The label doubles as the alias, so BILL displays "Bill" until setAlias changes it.
		this( code, label, label, null);
	}

	/**
	 * ctor
	 * @param code   3-char code
	 * @param label  label name
	 * @param alias  type name
	 */
	public SecurityType( String code, String label, String alias) {
		// No fallbackName is set, so the display name follows alias and can be changed with
		// setAlias.
		this( code, label, alias, null);
	}

	/**
	 * ctor
	 * @param code      3-char code
	 * @param label     label name
	 * @param tyesFtcNm type name
	 * @param name      the display name
	 */
	public SecurityType( String code,String label, String tyesFtcNm,String name) {
		// A non-null name here makes getDisplayName return it always. The alias and setAlias then
		// only affect resolveName.
		this.code = code;
		this.label = label;
		this.alias = tyesFtcNm;
		this.fallbackName = name;
		nameSupplier = null;
		// ensure put at end
		BY_CODE.put( code, this);
	}

	/**
	 * security code
	 * @return sec code
	 */
	/** Listed derivatives (futures, options, warrants...) carry the exchange's own local symbol. */
	public boolean hasLocalSymbol() {
		return LISTED_TYPES.contains( this);
	}

	public String getCode() {
		return code;
	}

	/**
	 * check if the given name matches with the security type code
	 * @param name   the name expected to be matching with code
	 * @return true  if matching with security type code
	 *         false when not matching with the security code
	 */
	public boolean matchesCode( String name) {
		return StringUtils.areSame( code, name);
	}

	/**
	 * @return  true   the security type is stock
	 */
	public boolean isStockType() {
		return SecurityType.isStock( this);
	}

	/**
	 * @return true    the security type is not index
	 */
	public boolean isNotIndex() {
		return this != INDEX;
	}

	/**
	 * get the category name
	 * @return category name
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * contains uses equals, so this matches by code rather than by identity.
	 */
	private static boolean notInList( List types, SecurityType t) {
		return ! types.contains( t);
	}

	/**
	 * Get the list of enabled instrument types
	 *
	 * @return  the enabled types
	 */
	public static List getEnabledTypes() {
		return ENABLED_TYPES;
	}

	/**
	 * Get the list of enabled instrument types including event contracts unless hidden
	 *
	 * @return  the types
	 */
	public static List getQueryableTypes() {
		return QUERYABLE_TYPES;
	}

	/**
	 * Get the list of supported instrument types
	 *
	 * @return the supported types
	 */
	public static List getSupportedTypes() {
		return SUPPORTED_TYPES;
	}

	/**
	 * Get the list of instrument types allowed for summary screens
	 *
	 * @return the summary types
	 */
	public static List getSummaryTypes() {
		return SUMMARY_TYPES;
	}

	/**
	 * Get the list of all instrument types
	 * @return the all types
	 */
	public static List getAllTypes() {
		return ALL_TYPES;
	}

	/**
	 * get the flagged types
	 * @return   the flagged types
	 */
	public static List getFlaggedTypes() {
		return FLAGGED_TYPES;
	}

	/** Types a company search never asks for: the supported types that the user cannot query. */
	public static List companySearchExcluded() {
		List excluded = new ArrayList( SUPPORTED_TYPES);
		excluded.removeAll( QUERYABLE_TYPES);
		return excluded;
	}

	public static boolean isKnownName( String str) {
		// True for a code that a registered type has.
		return !StringUtils.isEmpty( str) && BY_CODE.containsKey( str);
	}

	/**
	 * Create a new instrument type object from a simple string
	 *
	 * @param str 	the type as a code
	 * @return      the type object
	 */
	public static SecurityType fromCode( String str) {
		// The emptiness check runs first because Hashtable.get throws on a null key. This method
		// never returns null: unregistered codes also map to UNKNOWN. The lookup is exact, so
		// "stk" gives UNKNOWN.
		if (StringUtils.isEmpty( str)) {
			return SecurityType.UNKNOWN;
		}

		// check for match in hash map
		SecurityType t = (SecurityType) BY_CODE.get( str);
		return t == null ? SecurityType.UNKNOWN : t;
	}

	/**
	 * Is options or FOP?
	 *
	 * @param type the type
	 *
	 * @return true if options or FOP
	 */
	public static boolean isOptionsOrFop( SecurityType type) {
		// This uses identity. A separately constructed instance with code "OPT" does not match
		// here, though it does in isOptionLike.
		return OPTIONS == type || FUTURES_OPTIONS == type;
	}

	/**
	 * Is the type unknown or null?
	 *
	 * @param type the type
	 *
	 * @return true, if t is null or unknown
	 */
	public static boolean isNullOrUnknown( SecurityType type) {
		return type == null || type == SecurityType.UNKNOWN;
	}

	/**
	 * Is the security type a stock.
	 *
	 * @param type the type
	 *
	 * @return true if a stock
	 */
	public String key() {
		return getCode();
	}

	public String code() {
		return getCode();
	}

	public static boolean isIndex(SecurityType type) {
		return type == INDEX;
	}

	public static boolean isFund(SecurityType type) {
		return type == FUND;
	}

	public static boolean isStock( SecurityType type) {
		return STOCK == type;
	}

	/**
	 * Is securityType Options ?.
	 *
	 * @param type the type
	 *
	 * @return true if securityType is options
	 */
	public static boolean isOptions( SecurityType type) {
		return OPTIONS == type;
	}

	/**
	 * Is options, FOP or Warrant?
	 *
	 * @param type the type
	 *
	 * @return true if options, FOP or Warrant
	 */
	public static boolean isOptionsOrWarrant( SecurityType type) {
		return isOptionsOrFop( type) || WARRANT == type;
	}

	/**
	 * @param type the type
	 *
	 * @return true if the type is FUND
	 */
	public static boolean isInternalBag( SecurityType type) {
		return FUND == type;
	}

	/**
	 * check if SecurityType Futures or FOP
	 *
	 * @param type
	 * 									the SecurityType
	 * @return true
	 * 									once it is Futures or FOP otherwise false;
	 */
	public static boolean isFuturesType (SecurityType type) {
		return ( isFutures ( type ) || FUTURES_OPTIONS == type );
	}

	/**
	 * check if SecurityType Futures
	 *
	 * @param type
	 * 									the SecurityType
	 * @return true
	 * 									once it is Futures otherwise false;
	 */
	public static boolean isFutures(SecurityType type) {
		return FUTURES == type;
	}

	public static boolean isFuturesCode(String type) {
		// This is false whenever futures are disabled in settings, whatever the code. Unknown or
		// empty codes resolve to UNKNOWN, so they give false.
		return AppConfig.getInstance().getSettings().isFuturesEnabled() && (isFutures (fromCode( type ) ) );
	}
	/**
	 * Is muni
	 * @param d  the record
	 * @return   True if muni, false otherwise
	 */
	public static boolean  isMuni(final Record d) {
		// d must not be null. A missing value compares unequal to "MUNI" and yields false.
		return "MUNI".equals(d.getJoinedValues ("fixed_data", "issuer_type"));
	}

	/**
	 * check if the type is available for the given record.
	 *
	 * @return true if available, else false.
	 */
	public boolean isAvailableFor (Record r) {
		// With route checking on, the record must be non-null, its route key must parse as true,
		// and the type must be supported.
		if(AppConfig.getInstance().getSettings().isRouteCheckEnabled()) {
			if (r == null) {
				return false;
			}
			if (!Logger.parseBoolean(r.getRouteKey(), false)) {
				return false;
			}
			return isSupported(this);
		}
		// With route checking off, the record is ignored, even when null. Every type except INDEX
		// is then available.
		return isNotIndex();
	}

	/**
	 * Check if this type is one of 'Options, FOP, Warrant' or not.
	 *
	 * @return true if the type is FOP, Warrants or Options otherwise false;
	 */
	public boolean isOptionLike() {
		// This uses equals, so any instance whose code equals a listed type's code also counts.
		return OPTIONS.equals(this) ||
			   FUTURES_OPTIONS.equals(this) ||
			   WARRANT.equals(this);
	}

	/**
	 * Compare if two security types are equal.
	 *
	 * @param o the instance that represents security type
	 * @return true if two security types are equal otherwise false
	 */
	@Override
	public boolean equals( Object o ) {

		if ( this == o ) return true;
		// The getClass comparison means a subclass instance never equals a SecurityType, even with
		// the same code.
		if ( o == null || getClass() != o.getClass() ) return false;

		SecurityType that = (SecurityType) o;

		return Logger.areEqual( code, that.code );
	}
	/**
	 * Get security type display name.
	 *
	 * <p>If a <code>fallbackName</code> was provided at construction time,
	 * that is returned; otherwise the name is resolved via
	 * {@link #resolveName()}.</p>
	 *
	 * @return display name
	 */
	public String getDisplayName() {

		// fallbackName takes precedence over both the supplier and the alias.
		if( null != fallbackName) {
			return fallbackName;
		}

		return resolveName();
	}

	/**
	 * Resolve the type name for display purposes.
	 *
	 * <p>If <code>nameSupplier</code> is provided it is used to obtain the
	 * name. If that returns <code>null</code> (or no supplier is
	 * available) the current <code>alias</code> is returned.</p>
	 *
	 * @return resolved type name, may be null
	 */
	public String resolveName() {

		// get name
		String typesNm = ( null == nameSupplier ) ? null : (String) nameSupplier.get();

		// The supplier is called on every call and its result is not cached. A null result falls
		// back to alias, which may itself be null.
		if( null != typesNm)
			return typesNm;

		return alias;
	}
	/**
	 * set the type name as an alias
	 * @param tyesNm    the type name
	 */
	public void setAlias( String tyesNm) {
		// This has a visible effect only while fallbackName is null and no supplier gives a name.
		alias = tyesNm;
	}

	/**
	 * Check if the type is one of the listed types.
	 *
	 * @return true if listed type
	 */
	public boolean isListed() {
		return LISTED_TYPES.contains( this);
	}

	/**
	 * check whether the given instrument type is allowed in the filter
	 * @param t The instrument type
	 * @return true, if allowed; false otherwise
	 */
	public static boolean isAllowed(SecurityType t, boolean isStkOptFilter ) {
		// When isStkOptFilter is true, every type is allowed, including null.
		return (isStkOptFilter || MULTI_LEG_TYPES.contains( t));
	}

	/**
	 * check whether a given instrument is a stock or a fund
	 *
	 * @param t   the SecurityType
	 *
	 * @return true, if stock or fund; false otherwise
	 */
	/** Types whose position is shown as its value (a cash amount) rather than a count. */
	public static boolean usesAlternatePosition(SecurityType type) {
		return isForex(type) || isCrypto(type);
	}

	/** The types a swap trades: stocks, and funds for a mutual fund exchange. */
	public static List swapSearchTypes() {
		return FUND_TYPES;
	}

	public static boolean isStockOrFund(final SecurityType t) {
		return t !=null && FUND_TYPES.contains(t);
	}

	/**
	 * Is the given instrument type one of the supported ones.
	 *
	 * @param t        the SecurityType
	 * @return  true, if supported ; false otherwise
	 */
	public static boolean isSupported(SecurityType t) {
		// SUPPORTED_TYPES was fixed at class load, so later flag changes do not alter the result.
		return getSupportedTypes().contains(t);
	}

	/**
	 * Is the provided instrument type restricted.
	 *
	 * @param t the instrument type
	 * @return  whether the security type is part of that list
	 */
	public static boolean isInRestricted(SecurityType t){
		// A null type returns false.
		return ((t == null) ? false : getRestrictedTypes().contains( t));
	}

	/**
	 * Get the restricted types if the restriction is enabled.
	 *
	 * @return  the restricted types, or an empty list
	 */
	public static List getRestrictedTypes() {
		// Unlike the type lists, the restriction flag is read on every call. When it is off, no
		// type is restricted.
		return FeatureFlags.isRestrictionEnabled() ? RESTRICTED_TYPES : Collections.EMPTY_LIST;
	}

	/**
	 * To check for downloading products or not
	 */
	public static boolean isFetchEnabled() {
		// This is utils.AppConfig, not the imported control.AppConfig. loaded starts as false, so
		// fetching stays off until it is set.
		return utils.AppConfig.getInstance().isFetchAllowed()	&& loaded.get();
	}


	/**
	 * Check if a security type string is empty or the unknown code.
	 * @param s  the security type as a string
	 * @return    true if empty or unknown, false otherwise
	 */
	public static boolean isUnknownName( String s) {
		// Only the code "UNK" counts here. The label "Unknown" does not.
		return StringUtils.isEmpty(s) ||  UNKNOWN.getCode().equals( s);
	}

	/**
	 * Check if the type is stock or crypto.
	 * @param type the type
	 * @return true, if the type is stock or crypto
	 */
	public static boolean isMultiLeg (SecurityType type) {
		// This is true only for STOCK and CRYPTO, not for the other entries of MULTI_LEG_TYPES.
		if (isNullOrUnknown(type))
			return false;
		return  STOCK_CRYPTO_TYPES.contains(type);
	}

	/**
	 * Check if instrument is a bond.
	 */
	public static boolean isBond(SecurityType s) {
		return BOND == s;
	}

	/**
	 * Check if instrument is a bond or bill.
	 */
	public static boolean isBondOrBill(SecurityType s) {
		// equals compares codes, and a null argument gives false.
		return BOND.equals(s) || BILL.equals(s);
	}

	/**
	 * Check if instrument is forex.
	 */
	public static boolean isForex(SecurityType s) {
		return FOREX == s;
	}

	/**
	 * Unknown codes become UNKNOWN rather than being dropped. For example, "STK;XYZ;OPT" gives
	 * [STOCK, UNKNOWN, OPTIONS]. Trailing empty parts are dropped by split, so "STK;" gives
	 * [STOCK], but ";STK" gives [UNKNOWN, STOCK]. "" gives [UNKNOWN], and null gives an empty
	 * list. The returned list is mutable.
	 */
	public static List parse( String securityTypes) {
		List types = new ArrayList();
		if( null == securityTypes)
			return types;
		String[] sts = securityTypes.split(";");
		for ( String s: sts) {
			SecurityType st = SecurityType.fromCode( s );
			if( null != st) {
				types.add( st);
			}
		}
		return types;
	}

	/**
	 * Array entries are joined as given. For example, {"STK","OPT"} gives "STK;OPT", and an empty
	 * array gives "".
	 */
	public static String join( String[] types) {

		StringBuilder typesFtr = new StringBuilder();

		for( int i = 0; i < types.length; i++ ) {

			if( i > 0)
				typesFtr.append( ";");
			typesFtr.append( types[i]);
		}
		return typesFtr.toString();
	}

	/**
	 * Joins the codes of the given types.
	 *
	 * @param types the types
	 * @return the codes separated by ';'
	 */
	public static String join( List types) {

		// Every element must be a SecurityType, otherwise the cast throws. The output uses codes,
		// so parse reads it back.
		StringBuilder sTypeStr = new StringBuilder();
		for( int i = 0; i < types.size(); i++ ) {
			if(i>0)
				sTypeStr.append( ";");
			sTypeStr.append( ((SecurityType) types.get(i)).getCode());
		}
		return sTypeStr.toString();
	}

	/**
	 * Gets allowed type names.
	 *
	 * @param exclude the exclude types
	 * @return the type codes
	 */
	public static String[] getSupportedCodesExcept( List exclude) {

		// exclude must not be null. The order follows SUPPORTED_TYPES. For example, excluding
		// [CFD, FOREX] drops "CFD" and "CASH".
		List<SecurityType> secTypes= SecurityType.getSupportedTypes();
		return secTypes.stream()
				// filter the given excluded types
				.filter( t-> notInList(exclude,t))
				.map( SecurityType::getCode)
				.toArray( String[]::new);
	}

	/**
	 * Label of the event contract type.
	 */
	public static String getTypeLabel() {

		// Modes 1 and 2 pick the alternative string. null or any other mode gets the default.
		// EVENT_CONTRACT calls this on each name lookup, so a mode change shows up without
		// restart.
		final Integer n = FeaturesHelper.getInstance().getEventContractsMode();
		return ( null == n || 1 != n && 2 != n) ?
			AndroidResources.getString(StringIds.EVENT_CONTRACTS) : AndroidResources.getString(StringIds.PAS_EVENT_CONTRACTS);

	}

	/**
	 * Is the given security type a Bagtype?
	 */
	public static boolean isBagType(SecurityType t) {
		return t == BAG;
	}

	/**
	 * Checks if security type is crypto.
	 */
	public static boolean isCrypto (SecurityType s){
		return CRYPTO == s;
	}

	/**
	 * Check whether record type is fund.
	 */
	public static boolean isRecordOfType(Record rec){
		// This is true only for FUND records, and a null record gives false.
		return rec != null && FUND  == fromCode(rec.getSecurityType());
	}

	public static boolean isEventContract( SecurityType t) {

		return t == EVENT_CONTRACT;
	}

	/**
	 * @return true if options, FOP, warrant or event contract
	 */
	public static boolean isDerivative( SecurityType t) {

		// This is the isOptionLike set plus EVENT_CONTRACT, compared by identity.
		return t == OPTIONS || t == FUTURES_OPTIONS || t == WARRANT || t == EVENT_CONTRACT ;
	}

	/**
	 * Check if security is bond, bill or fund type.
	 */
	public boolean isFundOrBond() {
		return BOND == this || BILL == this || FUND == this;
	}

	public boolean isBagType(){
		return BAG.equals( this);
	}
	/** To string.
	 * @return code string
	 */
	@Override
	public String toString() { return code; }

	/**
	 * Check if security type is FUND.
	 */
	public boolean isInternal() {
		return isInternalBag( this);
	}
}
