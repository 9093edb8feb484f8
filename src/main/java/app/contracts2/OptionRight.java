package app.contracts2;

import html.HtmlUtils;

/**
 * Represents option right: CALL or PUT
 */
public class OptionRight {
	public static final OptionRight CALL = new OptionRight("CALL", HtmlUtils.format(HtmlUtils.CALL_LABEL));
	public static final OptionRight PUT = new OptionRight("PUT", HtmlUtils.format(HtmlUtils.PUT_LABEL)); 
	
	public final String code;
	public final String label;

	public OptionRight(String code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Any prefix of "CALL" maps to CALL and anything else to PUT. For example, "C" and "CA" give
	 * CALL, while "P" and "c" give PUT. An empty string gives CALL.
	 */
	public static OptionRight fromPrefix(String s) {
		return matchesPrefix(s) ? CALL : PUT;
	}
	
	public static boolean matchesPrefix(String s) {
		return CALL.getCode().startsWith(s);
	}
	
	public static OptionRight fromFlag(boolean isCall) {
		return isCall ? CALL : PUT; 
	}
	
	/**
	 * @return option right code (CALL or PUT)
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * @return label for option right (CALL or PUT) 
	 */
	public String getLabel() {
		return label;
	}
	
	public String toString() {
		return "Right[" + code + "]"; 
	}
}
