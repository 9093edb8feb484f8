/*
 * Caches contract search results in a Hashtable keyed by a string built from each query, and
 * supplies static helpers that group contracts and label matches. keyFor builds every key: when
 * isOptionMode() is true it joins the underlying and option exchange, otherwise the security type
 * and currency. getEntry and putEntry both go through keyFor, and removeEntry rebuilds the
 * non-option form of the key. evictIfFull empties the whole table once it grows past the limit,
 * and copyTo hands the same table to a replacement instance.
 */
package app.contracts.select;

import app.contracts2.ContractDescription;
import app.contracts2.ContractSearchQuery;
import app.contracts2.SecurityType;
import app.resources.AndroidResources;
import app.resources.ids.StringIds;

import contract.BriteZa;

import java.util.Hashtable;

import strings.StringUtils;

import utils.ItemList;
import utils.MessageBuilder;

public abstract class BriteZaCache extends BriteZa {

	public Hashtable cache = new Hashtable();

	private static final int MAX_ENTRIES = 100;

	/**
	 * Null parts are skipped and the rest are joined with "_", so ("STK", null, "USD") gives
	 * "STK_USD". A separator is added only after a non-empty prefix, so ("", "SMART") gives
	 * "SMART", while ("STK", "") gives "STK_".
	 */
	public static String joinKey(String... parts) {
		String joined = "";
		for (String part : parts) {
			if (part != null) {
				if (!StringUtils.isEmpty(joined)) {
					joined += "_";
				}
				joined += part;
			}
		}
		return joined;
	}

	/**
	 * Each value in the result is an ItemList of SymbolItem wrappers, kept in input order and
	 * keyed by listing exchange.
	 */
	public static Hashtable groupBySymbol(ItemList contracts) {
		Hashtable grouped = new Hashtable();

		for (int i = 0; i < contracts.size(); i++) {
			ContractDescription contract = (ContractDescription) contracts.get(i);
			String key = contract.getListingExchange();
			SecurityType secType = contract.getSecurityType();
			// bonds, bills and contracts without a listing exchange share the empty key
			if (key == null
					|| StringUtils.areEqual(SecurityType.BOND, secType)
					|| StringUtils.areEqual(SecurityType.BILL, secType)) {
				key = "";
			}
			ItemList group = (ItemList) grouped.get(key);
			if (group == null) {
				group = new ItemList();
				grouped.put(key, group);
			}
			group.add(new SymbolItem(contract));
		}
		return grouped;
	}

	/**
	 * The two literal strings are treated as no-result markers and get the no-matches text; any
	 * other value is formatted into the matches-for message.
	 */
	public static String symbolLabel(String exchange) {
		return "No symbol found".equals(exchange) || "No Contracts found".equals(exchange)
			? AndroidResources.getString(StringIds.NO_MATCHES)
			: AndroidResources.getFormattedString(StringIds.MATCHES_FOR, exchange);
	}

	public void clearEntries() {
		cache.clear();
	}

	public CacheEntry getEntry(ContractSearchQuery request) {
		String key = keyFor(request);
		return (CacheEntry) cache.get(key);
	}

	public void putEntry(ContractSearchQuery request, CacheEntry entry) {
		String key = keyFor(request);
		cache.put(key, entry);
	}

	/**
	 * Nothing is evicted selectively: the table is cleared only when it holds more than
	 * MAX_ENTRIES, so 101 entries clears it and 100 does not.
	 */
	public void evictIfFull() {
		if (cache.size() > MAX_ENTRIES) {
			clearEntries();
		}
	}

	/**
	 * The replacement receives this same table object, not a copy, so later puts and clears
	 * through either instance show in both.
	 */
	public void copyTo(BriteZaCache replacement) {
		super.transferStateTo(replacement);
		replacement.cache = cache;
	}

	public final String keyFor(ContractSearchQuery request) {
		if (isOptionMode()) {
			// A null underlying becomes "", and joinKey then adds no separator, so the key is just
			// the option exchange.
			String optionSymbol = request.getUnderlying() != null ? request.getUnderlying().toString() : "";
			return joinKey(optionSymbol, request.getOptionExchange());
		}
		return joinKey(request.getSecurityType(), request.getCurrency());
	}

	/**
	 * Only keys built in non-option mode (security type and currency) can be matched here.
	 */
	public void removeEntry(String securityType, String currency) {
		String key = joinKey(securityType, currency);
		cache.remove(key);
	}

	@Override
	public void onTypeSelected(int i) {
	}

	public static class SymbolItem {
		public ContractDescription item;

		public SymbolItem(ContractDescription symbol) {
			item = symbol;
		}

		public ContractDescription getItem() {
			return item;
		}

		/**
		 * The main and secondary descriptions are joined with a space, and the secondary one is
		 * used alone when the main one is empty. The result is decorated only when the contract
		 * has a currency.
		 */
		@Override
		public String toString() {
			if (item == null) {
				return AndroidResources.getString(StringIds.NO_DESCRIPTION);
			}
			String description = item.getDescription();
			String secondaryDescription = item.getSecondaryDescription();
			if (StringUtils.isEmpty(description)) {
				description = secondaryDescription;
			} else if (!StringUtils.isEmpty(secondaryDescription)) {
				description = MessageBuilder.concat(description, " ", secondaryDescription);
			}
			if (StringUtils.isNotEmpty(item.getCurrency())) {
				return MessageBuilder.decorate(description);
			}
			return description;
		}
	}

	/**
	 * Holds one cached result: its contracts and symbols, a map from default month to expiry, and
	 * per-currency nested tables that are created on first putNested.
	 */
	public static class CacheEntry {
		public Hashtable values = new Hashtable();
		public ItemList contracts;
		public ItemList symbols;
		public Hashtable nested;

		public CacheEntry(ItemList contracts, ItemList symbols) {
			this.contracts = contracts;
			this.symbols = symbols;
		}

		public ItemList getSymbols() {
			return symbols;
		}

		/**
		 * Returns null when no nested table was ever stored.
		 */
		public Hashtable getNested(String currency) {
			return nested == null ? null : (Hashtable) nested.get(currency);
		}

		public String getValue(String defaultMonth) {
			return StringUtils.isNotEmpty(defaultMonth) ? (String) values.get(defaultMonth) : null;
		}

		/**
		 * An empty month or an empty expiry is ignored, so an existing expiry is never replaced by
		 * an empty one.
		 */
		public void putValue(String defaultMonth, String expiry) {
			if (!StringUtils.isNotEmpty(defaultMonth)) {
				return;
			}
			if (StringUtils.isNotEmpty(expiry)) {
				values.put(defaultMonth, expiry);
			}
		}

		public void putNested(String currency, Hashtable nestedCache) {
			if (nested == null) {
				nested = new Hashtable();
			}
			nested.put(currency, nestedCache);
		}

		public ItemList getContracts() {
			return contracts;
		}

		public Object removeNested(String currency) {
			return nested == null ? null : nested.remove(currency);
		}
	}
}
