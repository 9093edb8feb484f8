/*
 * Holds account-type flags, parsed from a decimal number string into a bitmask, with one test per
 * bit and a comma-separated description of the bits that are set.
 */
package control;

import utils.Logger;

import strings.StringUtils;

public class UserAccountTypes {

	public volatile long flags;

	public boolean isDemo() { return hasFlag(0x2); }

	public boolean isFinancialAdvisor() { return hasFlag(0x4); }

	public boolean isSubModelEnabled() {
		return hasFlag(0x10);
	}

	public boolean isMultipleAccount() {
		return hasFlag(0x8);
	}

	public boolean isProdLikePaper() { return hasFlag(0x1); }

	/**
	 * True only when every bit of the mask is set: with flags 6, hasFlag(0x2) and hasFlag(0x6) are
	 * true and hasFlag(0x3) is false.
	 */
	public final boolean hasFlag(long flag) { return (flags & flag) == flag; }

	public void reset() {
		flags = 0;
	}

	public void parse(String flagsStr) {
		// Empty or unparsable input sets flags to 0, and the result is logged either way. "6" logs
		// "UserAccountTypes:Demo,FA(Financial Advisor)", and "-1" sets every bit.
		if (StringUtils.isEmpty(flagsStr)) {
			flags = 0;
		} else {
			try {
				flags = Long.parseLong(flagsStr);
			} catch (NumberFormatException e) {
				Logger.warning("Unable to parse UserAccountTypes:" + flagsStr + "; Setting to 0");
				reset();
			}
		}

		final String txt = this.toString();
		Logger.log(txt, true);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		if (isProdLikePaper()) {
			sb.append("Prod-like paper");
		}
		if (isDemo()) {
			sb.append(sb.length() > 0 ? "," : "");
			sb.append("Demo");
		}
		if (isFinancialAdvisor()) {
			sb.append(sb.length() > 0 ? "," : "");
			sb.append("FA(Financial Advisor)");
		}
		if (isMultipleAccount()) {
			sb.append(sb.length() > 0 ? "," : "");
			sb.append("Multiple-account");
		}
		if (isSubModelEnabled()) {
			sb.append(sb.length() > 0 ? "," : "");
			sb.append("Sub-Model enabled");
		}
		return "UserAccountTypes:" + sb.toString();
	}
}
