package displayrules;

import java.util.List;

/**
 * Decides from a web app's display rules (the flags of its init data) whether the app may be shown:
 * a web app whose rules hold "hidden" is not shown; no rules, or any other rules, allow it.
 */
public final class DisplayRulesChecker {

    public static final String HIDDEN = "hidden";

    private DisplayRulesChecker() {
    }

    public static boolean isAllowed(List<?> displayRules) {
        return displayRules == null || !displayRules.contains(HIDDEN);
    }
}
