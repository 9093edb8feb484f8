package altmode;

import android.content.Context;

import java.util.Map;

import tabs.Tabs;

import zenralio.activity.navmenu.SectionRow;

/**
 * The root tabs in the alternate mode of the app. The mode offers the same tabs as the regular
 * one (Tabs).
 */
public final class AltModeTabs {
    public static final AltModeTabs INSTANCE = new AltModeTabs();

    private AltModeTabs() {
    }

    public Map<String, SectionRow> loadTabs(Context context, boolean allTabs) {
        return Tabs.loadTabs(context, allTabs);
    }
}
