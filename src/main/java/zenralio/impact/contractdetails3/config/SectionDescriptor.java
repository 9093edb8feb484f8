package zenralio.impact.contractdetails3.config;

import android.os.Bundle;

import zenralio.shared.web.WebAppParams;

import utils.MarginPair;

/**
 * What a section of the contract details screen shows: its name, header (title, whether it shows,
 * the link text and the page the link opens), its layout, whether it sits in a wrapper with a
 * divider, its margins and the init data of its web app. Read from the section fragment's
 * arguments (see SectionLogic).
 */
public class SectionDescriptor {
    public static final String NAME = "zenralio.impact.contractdetails3.section.name";
    public static final String TITLE = "zenralio.impact.contractdetails3.section.title";
    public static final String SHOW_TITLE = "zenralio.impact.contractdetails3.section.show_title";
    public static final String LINK_TEXT = "zenralio.impact.contractdetails3.section.link_text";
    public static final String MORE_URL = "zenralio.impact.contractdetails3.section.more_url";
    public static final String LAYOUT_ID = "zenralio.impact.contractdetails3.section.layout";
    public static final String WRAPPED = "zenralio.impact.contractdetails3.section.wrapped";
    public static final String MARGIN_START = "zenralio.impact.contractdetails3.section.margin_start";
    public static final String MARGIN_END = "zenralio.impact.contractdetails3.section.margin_end";
    public static final String MARGIN_TOP = "zenralio.impact.contractdetails3.section.margin_top";
    public static final String WEB_APP_PARAMS = "zenralio.activity.webapp.url.data";

    private final Bundle m_args;

    public SectionDescriptor(Bundle args) {
        m_args = args;
    }

    public String name() { return m_args.getString(NAME); }

    public String title() { return m_args.getString(TITLE); }

    public boolean showTitle() { return m_args.getBoolean(SHOW_TITLE); }

    public String linkText() { return m_args.getString(LINK_TEXT); }

    /** The page the section's link opens in a screen of its own. */
    public String moreUrl() { return m_args.getString(MORE_URL); }

    /** The section's layout; Integer.MIN_VALUE when the section uses the default one. */
    public int layoutId() { return m_args.getInt(LAYOUT_ID, Integer.MIN_VALUE); }

    public boolean isWrapped() { return m_args.getBoolean(WRAPPED); }

    /** Start and end margins; -1 leaves a margin as it is. */
    public MarginPair<Integer, Integer> margins() {
        return new MarginPair<>(m_args.getInt(MARGIN_START, -1), m_args.getInt(MARGIN_END, -1));
    }

    public int topMargin() { return m_args.getInt(MARGIN_TOP, -1); }

    public WebAppParams webAppParams() { return m_args.getParcelable(WEB_APP_PARAMS); }
}
