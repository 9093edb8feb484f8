package zenralio.shared.ui;

import android.view.View;

/**
 * A section of a screen (bond details, bond description, comparable bonds) with a badge: the
 * section view (containerId) holds the content view (contentId) that subclasses fill, shown while
 * the section is expanded. The badge is inflated once, at construction, through
 * {@link #inflateBadge()}.
 */
public abstract class BadgeHolderBase {

    private final View m_rootView;
    private final View m_badgeContainer;
    private final View m_badgeView;

    public BadgeHolderBase(View rootView, int contentId, int containerId, String title, boolean expanded) {
        m_rootView = rootView;
        m_badgeContainer = rootView.findViewById(contentId);
        m_badgeView = rootView.findViewById(containerId);
        if (m_badgeContainer != null) {
            m_badgeContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        inflateBadge();
    }

    /** Inflates the badge views; subclasses override it and call it first. */
    public abstract void inflateBadge();

    /** The view the section was built from. */
    public View getRootView() {
        return m_rootView;
    }

    /** The content view of the section (contentId). */
    public View getBadgeContainer() {
        return m_badgeContainer;
    }

    /** Whether the section shows its content. */
    public boolean isExpanded() {
        return m_badgeContainer != null && m_badgeContainer.getVisibility() == View.VISIBLE;
    }

    /** The whole section view (containerId). */
    public View badgeView() {
        return m_badgeView;
    }
}
