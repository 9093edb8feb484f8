package zenralio.activity.navmenu;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import links.LinksDescriptor;

import pb.LinkTypes;

import ssoserver.AppSection;

/**
 * One entry of the navigation menus (a root tab or a drawer item). What a click does is decided
 * by the first of these that is set (NavMenuController.startNavItem): the item's own action, the
 * extras of its intent, a link type, a links descriptor, else the target class or section.
 */
public class SectionRow {
    private final String m_tag;
    private final String m_title;
    private final int m_iconId;
    private final Class<? extends Fragment> m_fragmentClass;
    private final Class<?> m_targetClass;
    private final Intent m_intent;
    private Runnable m_action;
    private LinkTypes m_linkType;
    private LinksDescriptor m_linksDescriptor;
    private AppSection m_section;

    /**
     * @param fragmentClass the root fragment the item shows in the main screen, or null
     * @param intent        the intent that opens the item (its extras select special actions)
     */
    public SectionRow(String tag, String title, int iconId, Class<? extends Fragment> fragmentClass, Intent intent) {
        m_tag = tag;
        m_title = title;
        m_iconId = iconId;
        m_fragmentClass = fragmentClass;
        m_targetClass = fragmentClass;
        m_intent = intent;
    }

    public String getTag() { return m_tag; }
    public String title() { return m_title; }
    public int iconId() { return m_iconId; }

    public Class<? extends Fragment> getFragmentClass() { return m_fragmentClass; }
    public Class<?> targetClass() { return m_targetClass; }

    public Intent getIntent() { return m_intent; }
    public Intent intent() { return m_intent; }

    public Runnable action() { return m_action; }
    public SectionRow action(Runnable action) { m_action = action; return this; }

    public LinkTypes linkType() { return m_linkType; }
    public SectionRow linkType(LinkTypes type) { m_linkType = type; return this; }

    public LinksDescriptor linksDescriptor() { return m_linksDescriptor; }
    public SectionRow linksDescriptor(LinksDescriptor descriptor) { m_linksDescriptor = descriptor; return this; }

    public AppSection section() { return m_section; }
    public SectionRow section(AppSection section) { m_section = section; return this; }

    @Override
    public String toString() {
        return "SectionRow[" + m_tag + "]";
    }
}
