package zenralio.activity.quotes

/**
 * The adapter of a quotes page as the embedded-list fragments name it (QuotesPredefinedFragment,
 * QuotesFragmentLogic): the same class as [QuotesAdapter].
 */
typealias QuotesRowAdapter = QuotesAdapter
