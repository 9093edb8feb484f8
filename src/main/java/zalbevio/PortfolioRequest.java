/*
 * Builds the "PF" messages that control a portfolio subscription. Each factory creates a
 * PortfolioRequest, whose constructor stores the command letter under SECTION and the type's code
 * under PORTFOLIO_TYPE, then adds the command's parameters through putIf, which leaves out nulls
 * and negative integers so optional parameters are simply not sent. sort and moveViewport write
 * some fields with put instead, so those fields are always present. SectionRow uses several of the
 * field tags declared here to read reply headers.
 */
package zalbevio;

import app.brarovia.FieldTags;
import marketdata.DataScope;
import messages.MessageType;

/**
 * A portfolio request ("PF"): the portfolio type, the command in SECTION and the command's
 * parameters. The server answers a subscription with rows of the same type (see SectionRow).
 */
public class PortfolioRequest extends MessageType {

	/**
	 * Passed to the MessageType constructor, so every request built here has this message type.
	 */
	public static final String MESSAGE_TYPE = "PF";

	// Commands (SECTION of a request)
	public static final String SUBSCRIBE = "S";
	/**
	 * Each command letter is stored under SECTION of a request; SectionRow reads a section letter
	 * from each reply header in the same way.
	 */
	public static final String SORT = "T";
	public static final String SEARCH = "J";
	public static final String VISIBILITY = "V";
	public static final String MOVE_VIEWPORT = "M";
	public static final String EXPAND_COLLAPSE = "E";
	public static final String FULL_SYNC = "F";
	public static final String UNSUBSCRIBE = "U";

	// Fields of the portfolio requests and replies
	public static final FieldTags.TagRegistry PORTFOLIO_TYPE = new FieldTags.TagRegistry(6400, "PORTFOLIO_TYPE");
	public static final FieldTags.TagRegistry SCOPE = new FieldTags.TagRegistry(6401, "PORTFOLIO_SCOPE");
	public static final FieldTags.IntegerTag VIEWPORT_HEIGHT = new FieldTags.IntegerTag(6402, "VIEWPORT_HEIGHT");
	public static final FieldTags.IntegerTag VIEWPORT_POS = new FieldTags.IntegerTag(6403, "VIEWPORT_POS");
	public static final FieldTags.TagRegistry HOLDER_ID = new FieldTags.TagRegistry(6404, "HOLDER_ID");
	public static final FieldTags.TagRegistry SORT_BY = new FieldTags.TagRegistry(6405, "SORT_BY");
	public static final FieldTags.BooleanTag REVERSE_SORT = new FieldTags.BooleanTag(6406, "REVERSE_SORT");
	public static final FieldTags.BooleanTag ABS_SORT = new FieldTags.BooleanTag(6407, "ABS_SORT");
	/**
	 * No factory of this class puts LIST_SIZE, GEN_ID, STORAGE_HOLDER_ID, PARTITION_IDS or HIDDEN;
	 * SectionRow reads them from reply headers.
	 */
	public static final FieldTags.IntegerTag LIST_SIZE = new FieldTags.IntegerTag(6408, "LIST_SIZE");
	public static final FieldTags.IntegerTag GEN_ID = new FieldTags.IntegerTag(6409, "GEN_ID");
	public static final FieldTags.TagRegistry STORAGE_HOLDER_ID = new FieldTags.TagRegistry(6418, "STORAGE_HOLDER_ID");
	public static final FieldTags.TagRegistry PARTITION_IDS = new FieldTags.TagRegistry(6419, "PARTITION_IDS");
	public static final FieldTags.BooleanTag HIDDEN = new FieldTags.BooleanTag(6420, "HIDDEN");
	public static final FieldTags.TagRegistry EXPAND_ID = new FieldTags.TagRegistry(6421, "EXPAND_ID");
	public static final FieldTags.TagRegistry COLLAPSE_ID = new FieldTags.TagRegistry(6422, "COLLAPSE_ID");
	public static final FieldTags.TagRegistry VISIBILITY_ROW = new FieldTags.TagRegistry(6423, "VISIBILITY_ROW");
	public static final FieldTags.TagRegistry VISIBILITY_FLAGS = new FieldTags.TagRegistry(6424, "VISIBILITY_FLAGS");
	public static final FieldTags.TagRegistry GROUP_ID = new FieldTags.TagRegistry(6425, "PORTFOLIO_GROUP_ID");
	public static final FieldTags.IntegerTag DELAY = new FieldTags.IntegerTag(6426, "PORTFOLIO_DELAY");
	public static final FieldTags.IntegerTag PROVIDER_ID = new FieldTags.IntegerTag(6427, "PROVIDER_ID");
	public static final FieldTags.TagRegistry EXPIRY = new FieldTags.TagRegistry(6428, "PORTFOLIO_EXPIRY");
	public static final FieldTags.BooleanTag TOTAL_IN_CURRENCY = new FieldTags.BooleanTag(6429, "TOTAL_IN_CURRENCY");
	public static final FieldTags.TagRegistry CLIENT_IP = new FieldTags.TagRegistry(6430, "CLIENT_IP");
	public static final FieldTags.IntegerTag SUBSCRIPTION_ID = new FieldTags.IntegerTag(6431, "PORTFOLIO_SUBSCRIPTION_ID");

	/** The group type of a position row and of a partition in a reply. */
	public static final String POSITION_GROUP = "P";
	/**
	 * SectionRow compares each reply group's type with these two letters and skips groups of any
	 * other type.
	 */
	public static final String PARTITION_GROUP = "N";

	/**
	 * Every request starts with only the command and the type code; the factories below add the
	 * parameters.
	 */
	public PortfolioRequest(final ZalbeVioType type, final String command) {
		super(MESSAGE_TYPE);
		put(FieldTags.SECTION, command);
		put(PORTFOLIO_TYPE, type.code());
	}

	/**
	 * Reads the command letter back from SECTION, where the constructor put it.
	 */
	public String getCommand() {
		return FieldTags.SECTION.getString(this);
	}

	/** Puts the field when the value is present (a negative number means "not given"). */
	public final PortfolioRequest putIf(final FieldTags.TagHandler tag, final Object value) {
		// Only a negative Integer counts as absent, while zero is still sent: a viewport position
		// of 0 goes out, but -1 is left out.
		if (value instanceof Integer && ((Integer) value).intValue() < 0) {
			return this;
		}
		// Null stands for an unset boxed option (Boolean, Integer) or a missing string; returning
		// this lets the calls chain.
		if (value != null) {
			put(tag, value);
		}
		return this;
	}

	public static PortfolioRequest subscribe(final ZalbeVioType type, final String accountCode, final DataScope scope, final int viewportHeight,
			final int nViewportStart, final String positionsHolderId, final BaseLogic sortingType, final Boolean reverseSort, final Boolean absSorted,
			final Integer id, final Integer providerId, final String conId, final String expiry, final String groupId, final Integer delay,
			final Boolean totalInCurrency, final String ip) {
		final PortfolioRequest request = new PortfolioRequest(type, SUBSCRIBE);
		// The int arguments are boxed so that putIf can drop negative ones: viewportHeight 20 with
		// nViewportStart -1 sends VIEWPORT_HEIGHT 20 and no VIEWPORT_POS. scope and sortingType
		// are turned into encode() and key() only when they are not null.
		request.putIf(FieldTags.ACCOUNT_NUMBER, accountCode)
				.putIf(SCOPE, scope == null ? null : scope.encode())
				.putIf(VIEWPORT_HEIGHT, Integer.valueOf(viewportHeight))
				.putIf(VIEWPORT_POS, Integer.valueOf(nViewportStart))
				.putIf(HOLDER_ID, positionsHolderId)
				.putIf(SORT_BY, sortingType == null ? null : sortingType.key())
				.putIf(REVERSE_SORT, reverseSort)
				.putIf(ABS_SORT, absSorted)
				.putIf(SUBSCRIPTION_ID, id)
				.putIf(PROVIDER_ID, providerId)
				.putIf(FieldTags.CONID, conId)
				.putIf(EXPIRY, expiry)
				.putIf(GROUP_ID, groupId)
				.putIf(DELAY, delay)
				.putIf(TOTAL_IN_CURRENCY, totalInCurrency)
				.putIf(CLIENT_IP, ip);
		return request;
	}

	public static PortfolioRequest sort(final ZalbeVioType type, final BaseLogic orderBy, final boolean reverseSort, final boolean absSorted) {
		final PortfolioRequest request = new PortfolioRequest(type, SORT);
		// Only SORT_BY is optional here; REVERSE_SORT and ABS_SORT go through put with primitive
		// booleans, so both flags are always sent, false included.
		request.putIf(SORT_BY, orderBy == null ? null : orderBy.key()).put(REVERSE_SORT, reverseSort).put(ABS_SORT, absSorted);
		return request;
	}

	public static PortfolioRequest search(final ZalbeVioType type, final int delay, final String positionText) {
		final PortfolioRequest request = new PortfolioRequest(type, SEARCH);
		// A negative delay leaves DELAY out and a null text leaves SEARCH_SYMBOL out, which can
		// give a request with just the command and type.
		request.putIf(DELAY, Integer.valueOf(delay)).putIf(FieldTags.SEARCH_SYMBOL, positionText);
		return request;
	}

	public static PortfolioRequest toggleVisibility(final ZalbeVioType type, final String visibilityRowId, final String nativeVisibility) {
		final PortfolioRequest request = new PortfolioRequest(type, VISIBILITY);
		// Both fields are optional; a null row id or null flags string is simply not sent.
		request.putIf(VISIBILITY_ROW, visibilityRowId).putIf(VISIBILITY_FLAGS, nativeVisibility);
		return request;
	}

	public static PortfolioRequest moveViewport(final ZalbeVioType type, final int pos) {
		final PortfolioRequest request = new PortfolioRequest(type, MOVE_VIEWPORT);
		// Uses put rather than putIf, so the position is sent even when it is negative.
		request.put(VIEWPORT_POS, Integer.valueOf(pos));
		return request;
	}

	public static PortfolioRequest expandCollapse(final ZalbeVioType type, final String expandPartitionRowId, final String collapsePartitionRowId,
			final String positionsHolderId) {
		final PortfolioRequest request = new PortfolioRequest(type, EXPAND_COLLAPSE);
		// Each row id may be null, so one request can expand one partition, collapse another, or
		// do both.
		request.putIf(EXPAND_ID, expandPartitionRowId).putIf(COLLAPSE_ID, collapsePartitionRowId).putIf(HOLDER_ID, positionsHolderId);
		return request;
	}

	public static PortfolioRequest fullSync(final ZalbeVioType type, final int viewportPos, final BaseLogic sortingType, final Boolean reverseSort,
			final Boolean absSorted) {
		final PortfolioRequest request = new PortfolioRequest(type, FULL_SYNC);
		// Follows subscribe's rules for these fields: a negative viewportPos is left out, as is
		// any null sort option.
		request.putIf(VIEWPORT_POS, Integer.valueOf(viewportPos))
				.putIf(SORT_BY, sortingType == null ? null : sortingType.key())
				.putIf(REVERSE_SORT, reverseSort)
				.putIf(ABS_SORT, absSorted);
		return request;
	}

	/**
	 * Carries only the command and the type code; QuotesSubscriptionListener.createUnsubscribe
	 * builds its request here.
	 */
	public static PortfolioRequest unsubscribe(final ZalbeVioType type) {
		return new PortfolioRequest(type, UNSUBSCRIBE);
	}
}
