/*
 * Turns a tagged field message into a read-only view of one contract. Each named field is read
 * once by its tag in the constructor. Every field whose tag has a known handler is also copied
 * into the chartPeriods container. The exchange, local symbol, trading class and underlying
 * getters read their values from that container, so they only see fields that parsed when the
 * object was built. Only currency is not final.
 */
package app.contracts2;

import java.util.Iterator;

import app.brarovia.FieldTags;
import app.brarovia.FieldValue;
import messages.AnnotationResult;
import messages.MessageType;

public class ContractDescription {
	public final int conid;
	public final SecurityType secType;
	public String currency;
	public final String description;
	public final String description2;
	public final String listingExchange;
	public final String marketDataAvailability;
	public final String symbol;
	public final String industry;
	public final String category;
	public final AnnotationResult chartPeriods;
	
	public ContractDescription(MessageType m) {
		conid = FieldTags.CONID.get(m);
		// String.valueOf makes sure fromCode always gets a string; when find yields null it gets
		// the text "null" instead of a null reference.
		secType = SecurityType.fromCode(String.valueOf(FieldTags.SEC_TYPE.find(m)));
		currency = FieldTags.CURRENCY.find(m);
		description = FieldTags.DESCRIPTION.find(m);
		description2 = FieldTags.DESCRIPTION2.find(m);
		listingExchange = FieldTags.LISTING_EXCHANGE.find(m);
		marketDataAvailability = FieldTags.MARKET_DATA_AVAILABILITY.find(m);
		symbol = FieldTags.SYMBOL.find(m);
		industry = FieldTags.INDUSTRY.find(m);
		category = FieldTags.CONTRACT_CATEGORY.find(m);
		// Built from the same message as the fields above, and later read by the getters that look
		// values up by tag.
		chartPeriods = buildChartPeriods(m);
	}
	
	// copies every field with a known tag into a new container
	public static AnnotationResult buildChartPeriods(MessageType m) {
		// The container gets an empty name because it only collects fields and is never sent as a
		// message.
		AnnotationResult result = new AnnotationResult("");
		for (Iterator iter = m.keySet().iterator(); iter.hasNext(); ) {
			Integer tag = (Integer)iter.next();
			String value = m.getString(tag);
			// A tag with no handler is skipped, and so is a value whose parse returns null, so the
			// container can hold fewer fields than the message. Fields are added in the order the
			// message's key set iterates.
			FieldTags.TagHandler th = FieldTags.findByTag(tag);
			if (th != null) {
				FieldValue fv = th.parse(value);
				if (fv != null)
					result.add(fv);
			}
		}
		return result;
	}
	
	public int getConid() {
		return conid;
	}

	public String getCurrency() {
		return currency;
	}
	
	public String getIndustry() {
		return industry;
	}
	
	public String getDescription() {
		return description;
	}

	public String getSecondaryDescription() {
		return description2;
	}
	
 	public String getCategory() {
		return category;
	}
 	
	/**
	 * Gets container with all fields of the message that have a known tag
	 * @return AnnotationResult - container with the fields
	 */
	public AnnotationResult getChartPeriods() {
		return chartPeriods;
	}

	public String getListingExchange() {
		return listingExchange;
	}

	public String getMarketDataAvailability() {
		return marketDataAvailability;
	}

	public SecurityType getSecurityType() {
		return secType;
	}

	public String getSymbol() {
		return symbol;
	}

	/** The contract's exchange, else its listing exchange. */
	public String getExchange() {
		// Only a parsed EXCHANGE field counts here; with no such field, a message whose
		// LISTING_EXCHANGE is "X" makes this return "X".
		String exchange = chartPeriods.get(FieldTags.EXCHANGE.getTag());
		return exchange != null ? exchange : listingExchange;
	}

	public String getLocalSymbol() {
		return chartPeriods.get(FieldTags.LOCAL_SYMBOL.getTag());
	}

	public String getTradingClass() {
		return chartPeriods.get(FieldTags.TRADING_CLASS.getTag());
	}

	public String getUnderlying() {
		return chartPeriods.get(FieldTags.UNDERLYING.getTag());
	}
	
	public String toString() {
		// Currency, industry, category and the collected fields are left out of this text.
		return "ContractDescription[conid=" + conid
		+ ", secType=" + secType
		+ ", symbol=" + symbol
		+ ", description=" + description
		+ ", description2=" + description2
		+ ", listingExchange=" + listingExchange
		+ ", marketDataAvailability=" + marketDataAvailability
		+ "]";
	}
}
