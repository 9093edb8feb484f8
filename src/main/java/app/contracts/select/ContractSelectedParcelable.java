/*
 * Carries a selected contract between Android screens as a Parcelable: a ContractDetailsBuilder
 * plus an optional symbol and exchange. Static factories build it from a portfolio position, a
 * record or a bare quote, and the Bundle and Intent helpers read it back under one fixed key. It
 * is parcelled as three strings: the encoded details, then the normalized symbol, then the
 * normalized exchange. The ContractInfo view is built lazily from the details and cached in info;
 * the selection getters and toRecord depend on it.
 */
package app.contracts.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.contracts2.ConidEx;
import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.ContractSelection;
import control.Record;

import java.util.Objects;

import portfolio.PortfolioPosition;

import contract.ContractDetailsBuilder;

import strings.StringUtils;

public class ContractSelectedParcelable implements Parcelable, ContractSelection {

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<ContractSelectedParcelable> CREATOR = new Parcelable.Creator<ContractSelectedParcelable>() {

		@Override
		public ContractSelectedParcelable createFromParcel(Parcel source) {
			return new ContractSelectedParcelable(source);
		}

		@Override
		public ContractSelectedParcelable[] newArray(int size) {
			return new ContractSelectedParcelable[size];
		}
	};

	public final ContractDetailsBuilder quoteItem;
	public String symbol;
	public String exchange;
	public ContractInfo info;

	/**
	 * Reads the three strings in the order writeToParcel writes them. info is not parcelled and is
	 * rebuilt on first use.
	 */
	public ContractSelectedParcelable(Parcel in) {
		this.quoteItem = new ContractDetailsBuilder(in.readString());
		this.symbol = StringUtils.normalize(in.readString());
		this.exchange = StringUtils.normalize(in.readString());
	}

	/**
	 * All descriptive fields stay null and only the conid, symbol and flag reach the builder.
	 */
	public ContractSelectedParcelable(int conid, String symbol, boolean conidExch) {
		this(conid, symbol, null, null, null, null,
				null, null, null, null, null, null, null, conidExch);
	}

	/**
	 * The symbol goes only into the ConidEx, so the symbol and exchange fields of this object stay
	 * null.
	 */
	public ContractSelectedParcelable(
			int conid, String symbol, String listingExch, String route,
			String industry, String category, String assetClass,
			String fullName, String allExch, String companyHeader,
			String secType, String companyName, String tc, boolean conidExch) {
		quoteItem = new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(conid, symbol))
				.listingExchange(listingExch)
				.route(route)
				.industry(industry)
				.category(category)
				.assetClass(assetClass)
				.names(fullName, allExch, companyHeader, secType)
				.companyName(companyName)
				.marketDataSource(tc)
				.conidExchange(conidExch)
				.build();
	}

	public ContractSelectedParcelable(ContractDetailsBuilder quoteItem, String symbol, String exchange) {
		this.quoteItem = quoteItem;
		this.symbol = symbol;
		this.exchange = exchange;
	}

	public ContractSelectedParcelable(ContractDetailsBuilder quoteItem) {
		this(quoteItem, null);
	}

	public ContractSelectedParcelable(ContractDetailsBuilder quoteItem, String symbol) {
		this(quoteItem, symbol, null);
	}

	/**
	 * When the position has a parent, the symbol comes from the parent and the exchange field
	 * receives the parent's conidEx. Otherwise the position's own symbol is used and the exchange
	 * is null.
	 */
	public static ContractSelectedParcelable fromPortfolio(PortfolioPosition position) {
		return new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(position.getConidEx()))
				.listingExchange(position.getListingExchange())
				.route(position.getRoute())
				.industry(position.getIndustry())
				.category(position.getCategory())
				.assetClass(position.getListingExchange())
				.names(position.getFullName(), position.getAllExchanges(), position.getCompanyHeader(), position.getSecTypeName())
				.companyName(position.getCompanyName())
				.marketDataSource(position.getMarketDataSource())
				.underlying(position.getUnderlying())
				.conidExchange(position.isConidExchange())
				.build(), position.hasParent() ? position.getParent().getSymbol() : position.getSymbol(),
				position.hasParent() ? position.getParent().getConidEx() : null);
	}

	public static ContractSelectedParcelable fromRecord(Record record) {
		return fromRecordWithQuote(record, null);
	}

	/**
	 * A non-empty quote overrides the record's own conidEx. Unlike fromPortfolio, this path also
	 * copies the route info and attributes.
	 */
	public static ContractSelectedParcelable fromRecordWithQuote(Record record, ConidEx quote) {
		return new ContractSelectedParcelable((new ContractDetailsBuilder.ContractDetailsRequest(!ConidEx.isEmpty(quote) ? quote : record.getConidEx()))
				.listingExchange(record.getListingExchange())
				.route(record.getRoute())
				.industry(record.getIndustry())
				.category(record.getCategory())
				.assetClass(record.getListingExchange())
				.names(record.getFullName(), record.getAllExchanges(), record.getCompanyHeader(), record.getSecTypeName())
				.companyName(record.getCompanyName())
				.routeInfo(record.getRouteInfo())
				.attributes(record.getAttributes())
				.marketDataSource(record.getMarketDataSource())
				.underlying(record.getUnderlying())
				.conidExchange(record.isConidExchange())
				.build());
	}

	public static ContractSelectedParcelable fromQuote(ConidEx quote, boolean conidExch) {
		return new ContractSelectedParcelable(quote.getConid(), quote.getExchange(), conidExch);
	}

	/**
	 * Bundle.getParcelable returns null when nothing is stored under the key; the require variants
	 * turn that null into a NullPointerException.
	 */
	public static ContractSelectedParcelable fromBundle(Bundle bundle) {
		return (ContractSelectedParcelable) bundle.getParcelable("zenralio.contractdetails.data");
	}

	public static ContractSelectedParcelable fromIntent(Intent intent) {
		return fromBundle(intent.getExtras());
	}

	public static ContractSelectedParcelable requireFromBundle(Bundle bundle) {
		return Objects.requireNonNull(fromBundle(bundle));
	}

	public static ContractSelectedParcelable requireFromIntent(Intent intent) {
		return requireFromBundle(intent.getExtras());
	}

	@Override
	public String getSelectedSymbol() {
		return getSymbol();
	}

	@Override
	public ConidEx getSelectedConidEx() {
		return getQuote();
	}

	/**
	 * Goes through getContractInfo, so the first call builds and caches info.
	 */
	@Override
	public String getSelectedSecType() {
		return getContractInfo().secType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getQuoteId() {
		return quoteItem.getQuoteId();
	}

	public ConidEx getQuote() {
		return quoteItem.getConidEx();
	}

	/**
	 * Built once; later changes to quoteItem do not show here. The first field prefers the
	 * nationality and falls back to the builder's symbol. The event-contract flag is true only
	 * when the security type code equals EVENT_CONTRACT's code.
	 */
	public ContractInfo getContractInfo() {
		if (info == null) {
			String nationality = quoteItem.getNationality();
			info = new ContractInfo(
					StringUtils.isNotEmpty(nationality) ? nationality : quoteItem.getSymbol(),
					quoteItem.getFullName(),
					quoteItem.getAllExchanges(),
					quoteItem.getCategory(),
					quoteItem.getIndustry(),
					quoteItem.getSecTypeCode(),
					quoteItem.getFullName(),
					quoteItem.getAllExchanges(),
					quoteItem.getCompanyHeader(),
					quoteItem.getConidEx(),
					quoteItem.getCompanyName(),
					SecurityType.EVENT_CONTRACT.getCode().equals(quoteItem.getSecTypeCode()),
					quoteItem.isConidExchange());
		}
		return info;
	}

	public Record record() {
		return toRecord();
	}

	public Record toRecord() {
		// Looks the record up by the selected conidEx and the sec type parsed from the cached
		// ContractInfo.
		return AppConfig.instance().getRecord(getSelectedConidEx(), SecurityType.fromCode(getSelectedSecType()), "0");
	}

	public String getExchange() {
		return exchange;
	}

	public String getSymbol() {
		return symbol;
	}

	public ContractDetailsBuilder getQuoteItem() {
		return quoteItem;
	}

	/** Short accessors of the search screens. */
	public String secType() {
		return getSelectedSecType();
	}

	/** The underlying's conidEx; the contract's own when it names no underlying. */
	public ConidEx underlying() {
		String underlying = quoteItem.getUnderlying();
		// An empty underlying string falls back to getQuote().
		return StringUtils.isNotEmpty(underlying) ? new ConidEx(underlying) : getQuote();
	}

	public ContractDetailsBuilder details() {
		return quoteItem;
	}

	public ContractInfo contractInfo() {
		return getContractInfo();
	}

	/** The contract's conidEx as the key string intents carry. */
	public String conidEx() {
		return getQuote().toKey();
	}

	/** The key of the contract's record (its conidEx). */
	public String recordKey() {
		return conidEx();
	}

	public ConidEx contractId() {
		return getQuote();
	}

	public ContractDetailsBuilder contractDetails() {
		return getQuoteItem();
	}

	public ContractDetailsBuilder contract() {
		return getQuoteItem();
	}

	@Override
	public String toString() {
		return "ContractSelectedParcelable[quoteItem=" + quoteItem + "]";
	}

	/**
	 * The write order must match the Parcel constructor's read order, or the fields will be read
	 * into the wrong slots.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(quoteItem.encode());
		dest.writeString(StringUtils.normalize(symbol));
		dest.writeString(StringUtils.normalize(exchange));
	}
}
