/*
 * Named string flags for web app options, plus static helpers that test for them in, or add them
 * to, a plain List<String>. Tests use substring matching, so an entry counts as a flag if the
 * flag's text appears anywhere inside it.
 */
package zenralio.shared.web;

import java.util.ArrayList;
import java.util.List;

import utils.CollectionUtils;

/**
 * Known options passed to a web app as flags in a list of strings.
 */
public class WebAppOption {

    public static final WebAppOption longDisclosure = new WebAppOption("long_disclosure");

    public static final WebAppOption ignoreSafeArea = new WebAppOption("ignore_safe_area");

    public static final WebAppOption highlightNavItem = new WebAppOption("highlight_nav_item");

    public static final WebAppOption hideToolbar = new WebAppOption("hide_toolbar");

    /**
     * The constructor is public, so flags other than the predefined constants can be created and
     * tested the same way.
     */
    public WebAppOption(String flag) {
        this.flag = flag;
    }

    public final String flag;

    public String getFlag() {
        return flag;
    }

    public static boolean hasLongDisclosure(List<String> webAppOptions) {
        return containsFlag(WebAppOption.longDisclosure, webAppOptions);
    }

    public static boolean isIgnoreSafeAreaOnly(List<String> webAppOptions) {
        // Long disclosure takes precedence. A list holding both "ignore_safe_area" and
        // "long_disclosure" yields false.
        if (containsFlag(WebAppOption.longDisclosure, webAppOptions)) {
            return false;
        }
        return containsFlag(WebAppOption.ignoreSafeArea, webAppOptions);
    }

    /**
     * Builds a new list and leaves the input untouched. A null input counts as empty, and the flag
     * is not added again if an equal string is already present.
     */
    public static List<String> addFlag(List<String> flags, WebAppOption flagToAdd) {
        List<String> result = new ArrayList<>();
        if (flags != null) {
            result.addAll(flags);
        }
        if (!result.contains(flagToAdd.getFlag())) {
            result.add(flagToAdd.getFlag());
        }
        return result;
    }

    public static final boolean containsFlag(WebAppOption option, List<String> flags) {
        if (CollectionUtils.isNotEmpty(flags)) {
            for (String nextFlag : flags) {
                // Substring match, so "hide_toolbar_v2" also counts as hide_toolbar. Entries must
                // not be null. A null or empty list yields false.
                if (nextFlag.contains(option.flag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean lacksLongDisclosure(List<String> webAppOptions) {
        return !containsFlag(WebAppOption.longDisclosure, webAppOptions);
    }

    public static final WebAppOption disablePrivacyToggle = new WebAppOption("disable_privacy_toggle");

    /** Whether the page's options switch the privacy-mode toggle off. */
    public static boolean disablesPrivacyToggle(List<String> webAppOptions) {
        return containsFlag(disablePrivacyToggle, webAppOptions);
    }

}
