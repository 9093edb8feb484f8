package zenralio.activity.selectcontract;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import contract.ContractDetailsBuilder;

import quotemodel.PageTracker;
import quotemodel.QuotesModel;

import strings.StringUtils;

/**
 * A class that performs a fast check whether a search query is likely to have a match in data
 * that is already available locally.
 */
public class LightweightSearcher {

    /**
     * A class enumerating all of the different search modes we need to differentiate between
     */
    public enum SearchMode {
        WATCHLIST,
        PORTFOLIO,
        PARTITIONED_PORTFOLIO,
        CALENDAR
    }

    /**
     * An interface defining a result callback that receives the outcome of a search
     */
    public interface ResultCallback {

        /**
         * A method that will be triggered as soon as the result is found, for a specific search mode
         *
         * @param matchFound A boolean flag determining whether a match for a search query was found or not
         */
        public void onResult(boolean matchFound);
    }

    public final ResultCallback listener;

    /**
     * The constructor of the LightweightSearcher class
     *
     * @param listener   The callback which will inform users of a result of a specific query
     */
    public LightweightSearcher(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * A method that decides what kind of search we should be performing (and on what dataset), and
     * that pushes the result of that search back to a listener
     *
     * @param mode       The search mode we should be using for querying a dataset
     * @param searchText The text of the search query
     */
    public void search(SearchMode mode, final String searchText) {
        boolean foundMatch = false;
        switch (mode) {
            case WATCHLIST:
                // searchText must be non-null here; text that is empty or only whitespace reports
                // no match and skips the scan.
                String cleanedSearchString = searchText.trim();
                if (cleanedSearchString.length() == 0) {
                    listener.onResult(false);
                    return;
                }
                // Matching is a case-insensitive prefix test, e.g. "aap" becomes "AAP" and matches
                // symbol "AAPL".
                cleanedSearchString = cleanedSearchString.toUpperCase();
                PageTracker tracker = new PageTracker("WATCHLIST");
                List<QuotesModel> quotesModels = tracker.getModels();
                int quotesModelCount = quotesModels.size();

                outerloop:
                for (int i = 0; i < quotesModelCount; i++) {
                    CopyOnWriteArrayList<ContractDetailsBuilder> contractSet = quotesModels.get(i).getContracts();
                    for (int j = 0; j < contractSet.size(); j++) {
                        ContractDetailsBuilder builder = contractSet.get(j);
                        {   // match the symbol, then expiry, then strike against the search text
                            String symbol = builder.getSymbol();
                            foundMatch = StringUtils.isNotEmpty(symbol)
                                    && symbol.toUpperCase().startsWith(cleanedSearchString);

                            if (!foundMatch) {
                                // Expiry, then strike, are tried only when the symbol did not
                                // match; the first hit stops both loops.
                                foundMatch = StringUtils.notNull(builder.getExpiry()).toUpperCase().startsWith(cleanedSearchString);
                            }
                            if (!foundMatch) {
                                foundMatch = StringUtils.notNull(builder.getStrike()).toUpperCase().startsWith(cleanedSearchString);
                            }

                            if (foundMatch) {
                                break outerloop;
                            }
                        }
                    }
                }
                break;
            // These modes skip any scan and report true; a null mode throws NullPointerException
            // at the switch.
            case CALENDAR:
            case PORTFOLIO:
            case PARTITIONED_PORTFOLIO:
                // These modes always report a match
                foundMatch = true;
                break;
        }
        // The listener is called exactly once per search, on the caller's thread.
        listener.onResult(foundMatch);
    }
}
