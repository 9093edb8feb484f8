/*
 * Holds the details of one contract in mutable public fields. fromMessage reads each tag of a
 * response and passes the values to the full constructor, which turns null Booleans into false. A
 * PeriodCache is built only when the response carried a chart period string, and that string is
 * not itself stored. getAvailableChartPeriods later fills the availableChartPeriods field on
 * demand, using key as the lookup. currency, conidExchange, underlyingConid and commissionFree are
 * set by no constructor and keep their defaults until assigned directly.
 */
package app.contracts2;

import app.brarovia.FieldTags;
import charts.PeriodCache;
import control.AppConfig;
import history.PeriodKind;
import messages.ApiError;
import strings.StringUtils;

public class ContractDetails {
    public boolean valid;
    public String description;
    public String underlying;
    public String companyName;
    public String timeZone;
    public String tradingHours;
    public String nativeId;
    public String marketName;
    public String timeZoneId;

    public String liquidHours;
    public boolean liquid;
    public String availableChartPeriods;
    public String orderTypes;

    public String listingExchange;
    /**
     * fromMessage fills this from the SEC_TYPE field, and it is the lookup key
     * getAvailableChartPeriods passes to the period cache.
     */
    public String key;
    public PeriodCache periodCache;
    public String category;
    public String subCategory;
    
    public String exchange;
    public String sector;
    public String industry;
    public String countryCode;
    

    public ContractDetails() {
    }

    /**
     * Every other value is null, so valid and liquid end up false, and periodCache exists only if
     * availableChartPeriods is non-empty.
     */
    public ContractDetails(String description, String underlying,
            String companyName, String listingExchange, String key,
            String availableChartPeriods) {
		this(description, underlying,
	            companyName, listingExchange, key,
	            availableChartPeriods, null, null, null, null, null, null, 
	            null, null, null, null, null, null, null, null, null);
	}


	public ContractDetails(String description, String underlying,
            String companyName, String listingExchange, String key,
            String availableChartPeriods, String industry, String category, String exchange, String sector, String subCategory,
            String countryCode, Boolean valid, String timeZone, String tradingHours, Boolean liquid, String liquidHours, String timeZoneId,
            String marketName, String nativeId, String orderTypes) {
        this.description = description;
        this.underlying = underlying;
        this.companyName = companyName;
        this.listingExchange = listingExchange;
		this.key = key;
        // The per-contract cache is made from the app-wide cache together with this contract's
        // period string; with an empty or null string the field stays null and the app-wide cache
        // is used instead.
        this.periodCache = !StringUtils.isEmpty(availableChartPeriods)
        		? new PeriodCache(AppConfig.instance().getPeriodCache(), availableChartPeriods)
        		: null;
        this.industry = industry;
        this.category = category;
        this.exchange = exchange;
        this.sector = sector;
        this.subCategory = subCategory;
        this.countryCode = countryCode;
        // A missing VALID field (null) counts as not valid, and so does an explicit false.
        this.valid = valid != null && valid.booleanValue();
        this.timeZone = timeZone;
        this.tradingHours = tradingHours;
        this.liquid = liquid != null && liquid.booleanValue();
        this.liquidHours = liquidHours;
        this.timeZoneId = timeZoneId;
        this.marketName = marketName;
        this.nativeId = nativeId;
        this.orderTypes = orderTypes;
    }



    /**
     * Every value comes from the message's field set, and any absent tag is passed on as whatever
     * find returns for it. The class of the constructed object follows from the SEC_TYPE value.
     */
    public static ContractDetails fromMessage(ApiError m) {
        String description = FieldTags.TEXT.find(m.getFields()); //description
        String underlying = FieldTags.SYMBOL.find(m.getFields()); //underlying
        String companyName = FieldTags.COMPANY_NAME.find(m.getFields()); //company name
        String listingExchange = FieldTags.LISTING_EXCHANGE.find(m.getFields()); //listing exchange
        String availableChartPeriods = FieldTags.CHART_PERIODS.find(m.getFields()); //available chart periods
        String key = FieldTags.SEC_TYPE.find(m.getFields());
        String industry = FieldTags.INDUSTRY.find(m.getFields());
        String category = FieldTags.CATEGORY.find(m.getFields());
        String exchange = FieldTags.EXCHANGE.find(m.getFields());
        String sector = FieldTags.SECTOR.find(m.getFields());
        String subCategory = FieldTags.SUB_CATEGORY.find(m.getFields());
        String countryCode = FieldTags.COUNTRY_CODE.find(m.getFields());
        Boolean valid = FieldTags.VALID.find(m.getFields());
        String timeZone = FieldTags.TIME_ZONE.find(m.getFields());
        String tradingHours = FieldTags.TRADING_HOURS.find(m.getFields());
        // Event contract types are treated as liquid whatever the LIQUID field says; other types
        // take the field, and a missing field ends up false.
        Boolean liquid = SecurityType.isEventContract(SecurityType.fromCode(key)) ? Boolean.TRUE : FieldTags.LIQUID.find(m.getFields());
        String liquidHours = FieldTags.DESCRIPTION.find(m.getFields());
        String timeZoneId = FieldTags.DESCRIPTION2.find(m.getFields());
        String marketName = FieldTags.MARKET_NAME.find(m.getFields());
        String nativeId = FieldTags.NATIVE_ID.find(m.getFields());
        String orderTypes = FieldTags.ORDER_TYPES.find(m.getFields());

        return new ContractDetails(description, underlying, companyName,
        		listingExchange, key, availableChartPeriods, industry, category, exchange, sector, subCategory,
        		countryCode, valid, timeZone, tradingHours, liquid, liquidHours, timeZoneId, marketName, 
        		nativeId, orderTypes);
    }


    /**
     * The first non-empty result is stored in the field, so later calls skip the lookup. With key
     * "K" and nothing stored, getPeriods("K", CHART) is asked of periodCache, or of the app-wide
     * cache when periodCache is null. An empty key returns the stored value unchanged, possibly
     * null. An empty lookup result is retried on the next call.
     */
    public String getAvailableChartPeriods() {
    	if (!StringUtils.isEmpty(availableChartPeriods))
			return availableChartPeriods;
    	if (!StringUtils.isEmpty(key)) {
			availableChartPeriods = (periodCache != null ? periodCache : AppConfig.instance().getPeriodCache()).getPeriods(key, PeriodKind.CHART);
    	}
    	return availableChartPeriods;
    }

    public String getCategory() {
		return category;
	}


	public String getCompanyName() {
        return companyName;
    }


	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}


	public String getSubCategory() {
		return subCategory;
	}


	/**
	 * Returns the same field as getExchange.
	 */
	public String exchange() {
		return exchange;
	}

	public String getExchange() {
		return exchange;
	}


	public String getDescription() {
        return description;
    }


	public void setDescription(String description) {
		this.description = description;
	}


	public String getOrderTypes() {
		return orderTypes;
	}

	public String getNativeId() {
		return nativeId;
	}

    /**
	 * @return the sector
	 */
	public String getSector() {
		return sector;
	}

	public String getIndustry() {
        return industry;
    }


	public String getListingExchange() {
        return listingExchange;
    }


	public void setListingExchange(String listingExchange) {
		this.listingExchange = listingExchange;
	}


	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}

	public String getUnderlying() {
		return underlying;
	}

	/** The conid of the underlying contract; null while the server did not name it. */
	public String underlyingConid;

	public String getUnderlyingConid() {
		return underlyingConid;
	}

	/** The conid of the contract (the conidex without its exchange); null while unknown. */
	public String getConid() {
		// Strips everything from the first '@' on: "123@X" gives "123", and a value with no '@'
		// such as "123" is returned whole.
		if (conidExchange == null) {
			return null;
		}
		int at = conidExchange.indexOf('@');
		return at < 0 ? conidExchange : conidExchange.substring(0, at);
	}

	/** The conidex the contract's details were asked for; null while unknown. */
	public String conidExchange;

	public String conidExchange() {
		return conidExchange;
	}

	/** The contract's symbol (its underlying's). */
	public String getSymbol() {
		// getSymbol, getUnderlying and getUnderlyingSymbol all return the underlying field.
		return underlying;
	}

	/** The exchange's own symbol of the contract. */
	public String getLocalSymbol() {
		// The local symbol is the NATIVE_ID value read by fromMessage.
		return nativeId;
	}

	public String currency;

	public String getCurrency() {
		return currency;
	}

	public String getUnderlyingSymbol() {
		return underlying;
	}

	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}


	public void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
    public String toString() {
        // availableChartPeriods prints as null until getAvailableChartPeriods has filled it.
        return "ContractDetails[description=" + description +
                ", underlying=" + underlying +
                ", companyName=" + companyName +
                ", listingExchange=" + listingExchange +
                ", availableChartPeriods=" + availableChartPeriods +
                "]";
    }


	public boolean isValid() {
		return valid;
	}

    /** Orders of the contract pay no commission. */
    public boolean commissionFree;

    public boolean isCommissionFree() {
        return commissionFree;
    }
}
