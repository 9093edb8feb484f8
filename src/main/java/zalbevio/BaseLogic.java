package zalbevio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A sort order of the portfolio: the key of the column the server sorts the positions by. The
 * instrument and unrealized P&L orders are fixed; web-app columns give orders by their names.
 */
public final class BaseLogic {

	private static final Map BY_KEY = new ConcurrentHashMap();

	public static final BaseLogic INSTRUMENT = fromKey("INSTRUMENT");
	public static final BaseLogic UNREALIZED_PL = fromKey("UNREALIZED_PL");

	private final String m_key;

	private BaseLogic(final String key) {
		m_key = key;
	}

	/** The order of the given column key (one instance a key). */
	public static BaseLogic fromKey(final String key) {
		BaseLogic order = (BaseLogic) BY_KEY.get(key);
		if (order == null) {
			order = new BaseLogic(key);
			final Object earlier = ((ConcurrentHashMap) BY_KEY).putIfAbsent(key, order);
			if (earlier != null) {
				order = (BaseLogic) earlier;
			}
		}
		return order;
	}

	/** The order itself, or the instrument order when none is stored. */
	public static BaseLogic resolve(final BaseLogic order) {
		return order != null ? order : INSTRUMENT;
	}

	public String key() {
		return m_key;
	}

	@Override
	public String toString() {
		return m_key;
	}
}
