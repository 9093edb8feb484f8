package listener;

import java.util.List;

import zenralio.shared.web.WebAppOption;

/**
 * Reads the display rules of a web app's params: whether the page asks for the impact container.
 */
public final class ClickIgnoreWhilePendingListener {
    public static final WebAppOption IMPACT_CONTAINER = new WebAppOption("impact_container");

    private ClickIgnoreWhilePendingListener() {
    }

    public static boolean isImpactContainer(List<String> displayRules) {
        return WebAppOption.containsFlag(IMPACT_CONTAINER, displayRules);
    }
}
