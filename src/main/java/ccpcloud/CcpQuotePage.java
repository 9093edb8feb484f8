package ccpcloud;

import zenralio.shared.activity.quotes.QuotePageType;

/** A quotes page as the cloud storage of watchlists and scanners sees it. */
public interface CcpQuotePage {
    String getId();
    String getName();
    QuotePageType getType();
    /** A reserved page (one the app provides) is never deleted from the cloud. */
    boolean isReserved();
}
