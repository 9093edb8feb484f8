package app.contracts2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.brarovia.FieldTags;
import app.brarovia.FieldValue;
import app.brarovia.SessionBase;
import messages.AnnotationResult;
import messages.ApiError;
import messages.Field;
import messages.MessageUtil;

/**
 * Contains the list of contracts, corresponding to the search text, 
 * and the search suggestions
 */
public class SymbolSearchResult extends AnnotationResult {
	/**
	 * Live list of ComboContract and ContractSection objects in message order; the getter hands
	 * this same list out.
	 */
	public final List results = new ArrayList();
	public final List suggestions = new ArrayList();

	public SymbolSearchResult() {
		this(null);
	}

	/**
	 * The argument is ignored; both constructors build the same empty result.
	 */
	public SymbolSearchResult(Integer placeholder) {
		super("");
	}
	
	public static SymbolSearchResult fromMessage(ApiError m) {
		SymbolSearchResult result = new SymbolSearchResult();
		
		// The request ID goes in first, ahead of the status field and any contracts.
		result.add(FieldTags.REQUEST_ID.extract(m.getFields()));
		String raw = m.getRaw();
		
		// parse contracts and combos
		List messages = MessageUtil.split(new int[]{FieldTags.CONTRACT_START.getTag(), FieldTags.COMPANY_NAME.getTag()}, raw, false);
		int size = messages.size();
		ContractSection current = null;
		for (int i=0; i<size; i++) {
			List msg = (List)messages.get(i);
			// A flagged chunk is a complete combo by itself and never joins a pending section.
			if (ContractBase.hasFlag(msg)) {
				ComboContract combo = ComboContract.fromList(msg);
				result.results.add(combo);
			} else {
				ContractSection c = ContractSection.fromList(msg);
				// Chunks without entries are merged into one pending section until a chunk brings
				// entries.
				if (current == null)
					current = c;
				else
					current.merge(c);
				// a section is complete once it has entries
				if (!current.getEntries().isEmpty()) {
					// Only sections that have entries are added, so a pending section left at the
					// end of the message is dropped.
					result.results.add(current);
					current = null;
				}
			}
		}
		
		// status
		result.add(FieldTags.STATUS.of(m.getValue(FieldTags.STATUS.getTag())));
		
		// search suggestions
		List sugg = MessageUtil.split(new int[]{FieldTags.SUGGESTION.getTag()}, raw, false);
		// Suggestion chunks whose security type is not recognised give null and are skipped.
		for (Iterator iter = sugg.iterator(); iter.hasNext(); ) {
			SearchEntry entry = SearchEntry.fromFields((List)iter.next());
			if (entry != null)
				result.suggestions.add(entry);
		}
		
		return result;
	}

	/**
	 * Gets alternative suggestions for contract search.
	 * @return list of SearchEntry objects
	 */
	public List getSuggestions() {
		return suggestions;
	}
	
	/**
	 * Gets list of results for the search.
	 * @return list of ComboContract and ContractSection objects
	 */
	public List getResults() {
		return results;
	}
	
	/** A security type the search found for the query (the type-ahead's type list). */
	public static class TypeEntry {
		public final String secType;

		public TypeEntry(String secType) {
			this.secType = secType;
		}

		public String getSecType() {
			return secType;
		}
	}

	public static class SearchEntry {
		public final String symbol;
		
		public SearchEntry(String symbol) {
			this.symbol = symbol;
		}
		
		/**
		 * If several SUGGESTION fields appear, the last one wins. The entry's symbol is the
		 * security type's code, not the raw field text.
		 */
		public static SearchEntry fromFields(List fields) {
			SecurityType secType = SecurityType.UNKNOWN;
			for (int j=0, count=fields.size(); j<count; j++) {
				Field f = (Field)fields.get(j);
				FieldTags.TagHandler th = FieldTags.byTag(f.getTag());
				FieldValue value = th.parse(f.getValue());
				if (th == FieldTags.SUGGESTION)
					secType = SecurityType.fromCode((String)((SessionBase)value).getValue());
			}
			// UNKNOWN means no usable suggestion, so the caller gets null.
			if (secType != SecurityType.UNKNOWN)
				return new SearchEntry(secType.getCode());
			else 
				return null;
		}
		
		/**
		 * Gets the symbol value for this object
		 * @return String symbol value
		 */
		public String getSymbol() {
			return symbol;
		}
	}
}
