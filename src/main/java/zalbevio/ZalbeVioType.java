package zalbevio;

/**
 * The kinds of portfolio subscription a session keeps, one of each: the positions list, the
 * account totals only, and the options that can be exercised.
 */
public enum ZalbeVioType {

	PORTFOLIO("P"),
	TOTALS_ONLY("T"),
	OPTION_EXERCISE("X");

	private final String m_code;

	ZalbeVioType(final String code) {
		m_code = code;
	}

	/** The type's code in the requests. */
	public String code() {
		return m_code;
	}

	/** The reply handler of a request of this type, handing the rows to the given handler. */
	public QuotesSubscriptionListener createCommand(final ZalbeVio.Mode mode, final ResponseHandler handler) {
		return new QuotesSubscriptionListener(this, mode, handler);
	}
}
