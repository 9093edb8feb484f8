/*
 * Classifies market-data availability flag strings made of one-character, case-sensitive codes,
 * such as "P" for previous close and "p" for delayed previous close. Each constant pairs a code
 * with a localized description read when the class initialises. matches reports whether a
 * constant's code appears anywhere in a flag string, and the static helpers combine those tests.
 * parseAvailability reduces a flag string to one previous-close category or NONE.
 */
package control;

import html.HtmlUtils;

import strings.StringUtils;

public class MktDataAvailability {

	/** True for the code of snapshot data ("S"). */
	public static boolean isSnapshot(String code) {
		// Unlike SNAPSHOT.matches, only the first character counts here, so "RS" matches SNAPSHOT
		// but is not a snapshot for this test; null gives false.
		return code != null && code.startsWith(SNAPSHOT_CODE);
	}

	private static final String SNAPSHOT_CODE = "S";

	/**
	 * NONE has an empty description and is what the lookups return when nothing matches.
	 */
	public static final MktDataAvailability NONE = new MktDataAvailability("E", "");
	public static final MktDataAvailability REALTIME = new MktDataAvailability("R", HtmlUtils.getText(HtmlUtils.MD_REALTIME));
	public static final MktDataAvailability DELAYED = new MktDataAvailability("D", HtmlUtils.getText(HtmlUtils.MD_DELAYED));
	public static final MktDataAvailability NOT_SUBSCRIBED = new MktDataAvailability("N", HtmlUtils.getText(HtmlUtils.MD_NOT_SUBSCRIBED));
	public static final MktDataAvailability FROZEN = new MktDataAvailability("F", HtmlUtils.getText(HtmlUtils.MD_FROZEN));
	public static final MktDataAvailability DELAYED_FROZEN = new MktDataAvailability("Z", HtmlUtils.getText(HtmlUtils.MD_DELAYED_FROZEN));
	public static final MktDataAvailability SNAPSHOT = new MktDataAvailability("S", HtmlUtils.getText(HtmlUtils.MD_SNAPSHOT));
	public static final MktDataAvailability INDICATIVE = new MktDataAvailability("i", HtmlUtils.getText(HtmlUtils.MD_INDICATIVE));
	public static final MktDataAvailability VENDOR_ONLY = new MktDataAvailability("v", HtmlUtils.getText(HtmlUtils.MD_VENDOR_ONLY));
	public static final MktDataAvailability PREVIOUS_CLOSE = new MktDataAvailability("P", HtmlUtils.getText(HtmlUtils.MD_PREVIOUS_CLOSE));
	public static final MktDataAvailability PREVIOUS_CLOSE_DELAYED = new MktDataAvailability("p", HtmlUtils.getText(HtmlUtils.MD_PREVIOUS_CLOSE_DELAYED));
	public static final MktDataAvailability BID_ONLY = new MktDataAvailability("B", HtmlUtils.getText(HtmlUtils.MD_BID_ONLY));
	public static final MktDataAvailability DERIVED = new MktDataAvailability("d", HtmlUtils.getText(HtmlUtils.MD_DERIVED));

	public static final MktDataAvailability[] LIVE_TYPES = {REALTIME, DELAYED, NOT_SUBSCRIBED, FROZEN, DELAYED_FROZEN, SNAPSHOT, INDICATIVE};
	public static final MktDataAvailability[] PREVIOUS_TYPES = {PREVIOUS_CLOSE, PREVIOUS_CLOSE_DELAYED};

	public static boolean isBidOnly(final String flagsStr) { return BID_ONLY.matches(flagsStr); }
	public static boolean isDelayedOrFrozen(final String flagsStr) { return DELAYED.matches(flagsStr) || FROZEN.matches(flagsStr); }
	public static boolean isPreviousCloseDelayed(final String flagsStr) { return PREVIOUS_CLOSE_DELAYED.matches(flagsStr); }
	public static boolean isDelayedFrozen(final String flagsStr) { return DELAYED_FROZEN.matches(flagsStr); }
	/**
	 * Operator precedence groups this as "no v" and either "indicative without Z" or "any previous
	 * close". So "iP" and "Zp" give true, "Zi" gives false, and any string containing "v" gives
	 * false.
	 */
	public static boolean isStreaming(final String flagsStr) { return !isVendorOnly(flagsStr) && (!isDelayedFrozen(flagsStr) && isIndicative(flagsStr) || isPreviousAny(flagsStr)); }
	public static boolean isIndicative(final String flagsStr) { return INDICATIVE.matches(flagsStr); }
	public static boolean isIndicativeOnly(final String flagsStr) { 
		return !isDelayedFrozen(flagsStr) && isIndicative(flagsStr) && !isVendorOnly(flagsStr);
	}
	public static boolean isDerived(final String flagsStr) { return DERIVED.matches(flagsStr); }
	/**
	 * Also true for indicative data ("i"), not only for realtime or snapshot.
	 */
	public static boolean isRealtimeOrSnapshot(final String flagsStr) { return REALTIME.matches(flagsStr) || SNAPSHOT.matches(flagsStr)|| INDICATIVE.matches(flagsStr); }
	public static boolean isPreviousClose(final String flagsStr) { return PREVIOUS_CLOSE.matches(flagsStr); }
	public static boolean isPreviousAny(final String flagsStr) { return isPreviousClose(flagsStr) || isPreviousCloseDelayed(flagsStr); }
	public static boolean isVendorOnly(final String flagsStr) { return VENDOR_ONLY.matches(flagsStr); }

	public final String code;
	public final String description;
	

	public MktDataAvailability(final String code, final String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * A substring test, so one flag string can match several constants; a string that
	 * StringUtils.isNotEmpty rejects matches none.
	 */
	public boolean matches(final String flagsStr) { return StringUtils.isNotEmpty(flagsStr) && flagsStr.contains(code); }

	@Override
	public String toString() { return "MktDataAvailability[" + description + "]"; }

	public static MktDataAvailability parseAvailability(final String mdAvailability) {
		// Indicative data without "Z" or "v" maps straight to PREVIOUS_CLOSE. Otherwise
		// PREVIOUS_TYPES is scanned in order, so "RPp" gives PREVIOUS_CLOSE, "Dp" gives
		// PREVIOUS_CLOSE_DELAYED and "R" gives NONE.
		if (isIndicativeOnly(mdAvailability)) {
			return PREVIOUS_CLOSE;
		} else  {
			final MktDataAvailability[] mktDataValues = PREVIOUS_TYPES;
			return findFirstMatch(mktDataValues, mdAvailability);
		}
	}

	/**
	 * Returns the first element whose code occurs in the string, so array order sets priority; an
	 * empty array or no match yields NONE, never null.
	 */
	public static MktDataAvailability findFirstMatch(final MktDataAvailability[] mktDataValues, final String mdAvailability) {
		for (int i = 0; i < mktDataValues.length; i++) {
			final MktDataAvailability mktDataValue = mktDataValues[i];
			if (mktDataValue.matches(mdAvailability)) {
				return mktDataValue;
			}
		}
		return MktDataAvailability.NONE;
	}
}
