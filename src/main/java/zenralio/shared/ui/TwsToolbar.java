/*
 * Builds a horizontal, vertically centred toolbar row whose navigation, title, search,
 * notification, feedback and options views are either taken from the inflated XML by id or created
 * by ensureViews. Every getter and setter calls ensureViews first, so the views exist whether the
 * toolbar came from XML or from code. The navigation type lives in m_navDrawable, with a fixed
 * default from getRootDrawable; setNavigationType updates the icon's visibility and description
 * and tells the listener only on a real change. Selection mode and warning style each save the
 * state they overwrite and put it back when switched off. Icon clicks go to the hosting activity
 * when the context is of the expected activity type.
 */
package zenralio.shared.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenralio.app.R;

/**
 * The app's toolbar: navigation icon, title, and the search, notification, feedback and options
 * menu icons. Views declared in XML with the toolbar ids are used as they are; missing ones are
 * created here.
 */
public class TwsToolbar extends LinearLayout {

    /** What the navigation icon shows and does. */
    public enum NavDefaultDrawable {
        NONE, BACK, CLOSE, HAMBURGER, ACCOUNT, HAMBURGER_ACC
    }

    /** How the search entry shows on the toolbar. */
    public enum SearchDefault {
        NONE, MINI, FULL
    }

    /** Told each time the navigation icon changes. */
    public interface NavDrawableListener {
        void onNavDrawableChanged(NavDefaultDrawable navDrawable);
    }

    /**
     * Fixed at construction to HAMBURGER through rootNavDrawable; setNavigationType(null) falls
     * back to it.
     */
    private final NavDefaultDrawable m_navDrawableDefault;
    private NavDefaultDrawable m_navDrawable;
    /**
     * Starts as MINI and is only kept for callers through getSearchDefault; the views built here
     * do not read it.
     */
    private SearchDefault m_searchDefault = SearchDefault.MINI;
    private NavDrawableListener m_navDrawableListener;
    private boolean m_tinted;
    private boolean m_selectionMode;
    private boolean m_warningStyle;
    /**
     * The navigation type to return to when selection mode ends; it is captured only when the mode
     * turns on from off.
     */
    private NavDefaultDrawable m_navDrawableBeforeSelection;
    /**
     * Title colors and per-icon filters captured when the warning style turns on; the array's
     * indices follow the order of iconViews().
     */
    private ColorStateList m_titleColorsBeforeWarning;
    private ColorFilter[] m_iconFiltersBeforeWarning;

    private ImageView m_navigationView;
    private View m_titleView;
    private ImageView m_searchView;
    private ImageView m_notificationView;
    private ImageView m_feedbackView;
    private ImageView m_optionsMenuView;

    public TwsToolbar(Context context) {
        this(context, null);
    }

    public TwsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A toolbar given no id in XML or code gets R.id.twsToolbar0, so a lookup by that id can
        // find it.
        if (getId() == NO_ID) {
            setId(R.id.twsToolbar0);
        }
        m_navDrawableDefault = rootNavDrawable();
        m_navDrawable = m_navDrawableDefault;
    }

    /** The navigation icon of a screen at the root of the navigation. */
    public static NavDefaultDrawable getRootDrawable() {
        return NavDefaultDrawable.HAMBURGER;
    }

    public static NavDefaultDrawable rootNavigationDrawable() {
        return getRootDrawable();
    }

    public static NavDefaultDrawable rootNavDrawable() {
        return getRootDrawable();
    }

    public static NavDefaultDrawable rootNavigationType() {
        return getRootDrawable();
    }

    public static NavDefaultDrawable getDefaultNavDrawable() {
        return getRootDrawable();
    }

    /**
     * onFinishInflate runs after the XML children have been added, so ensureViews can reuse them
     * by id before creating whatever is missing.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureViews();
    }

    private void ensureViews() {
        // m_navigationView doubles as the "already built" flag: once it is set this returns at
        // once, so the many getter calls never add views twice.
        if (m_navigationView != null) {
            return;
        }
        // Index 0 puts a created navigation icon first; a created title goes at index 1 with zero
        // width and weight 1, so it fills the space between that icon and the trailing icons.
        m_navigationView = findOrAdd(R.id.tws_toolbar_navigation, 0);
        View title = findViewById(R.id.tws_toolbar_title);
        if (title == null) {
            TextView text = new TextView(getContext());
            text.setId(R.id.tws_toolbar_title);
            text.setSingleLine(true);
            text.setTextColor(Color.BLACK);
            text.setTextSize(18);
            addView(text, 1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            title = text;
        }
        m_titleView = title;
        // An index of -1 appends, so created trailing icons line up as search, notification,
        // feedback, options.
        m_searchView = findOrAdd(R.id.tws_toolbar_search, -1);
        m_notificationView = findOrAdd(R.id.tws_toolbar_notification, -1);
        m_feedbackView = findOrAdd(R.id.tws_toolbar_feedback, -1);
        // The tag lets the feedback icon be found with findViewWithTag("feedback").
        m_feedbackView.setTag("feedback");
        m_optionsMenuView = findOrAdd(R.id.tws_toolbar_options, -1);
        // The options and feedback icons start GONE; callers show them through getOptionsMenuView
        // and getFeedbackView.
        m_optionsMenuView.setVisibility(GONE);
        // The three-dot icon opens the screen's page configuration menu.
        m_optionsMenuView.setOnClickListener(v -> {
            // Only a PageActivity host gets the click; with any other context the tap does
            // nothing.
            if (getContext() instanceof zenralio.activity.base.PageActivity) {
                ((zenralio.activity.base.PageActivity) getContext()).onPageConfigMenuClick(v);
            }
        });
        m_feedbackView.setVisibility(GONE);
        // The search icon opens the screen's search (by default the app's contract search).
        m_searchView.setOnClickListener(v -> {
            // If the host is not a BaseActivity, or it returns no search listener, the tap does
            // nothing.
            final OnClickListener search = getContext() instanceof zenralio.activity.base.BaseActivity
                    ? ((zenralio.activity.base.BaseActivity) getContext()).getSearchClickListener() : null;
            if (search != null) {
                search.onClick(v);
            }
        });
        // The notification icon opens the notification centre.
        m_notificationView.setOnClickListener(v -> zenralio.activity.main.HeaderNotificationMgr.handleClick(
                getContext() instanceof android.app.Activity ? (android.app.Activity) getContext() : null,
                zenralio.activity.main.HeaderNotificationMgr.ClickSource.Fyi));
        // The navigation icon goes to the screen (drawer menu at a root, back elsewhere).
        m_navigationView.setOnClickListener(v -> {
            // Only a BaseActivity host gets the click.
            if (getContext() instanceof zenralio.activity.base.BaseActivity) {
                ((zenralio.activity.base.BaseActivity) getContext()).onNavMenuClick(v);
            }
        });
        // Applies the type already held, which is the default from the constructor unless
        // setNavigationType ran earlier.
        applyNavigationIcon();
    }

    /**
     * Reuses a view with this id only if it is an ImageView; otherwise a new icon is made. The
     * result is never null.
     */
    private ImageView findOrAdd(int id, int index) {
        View v = findViewById(id);
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        ImageView icon = new ImageView(getContext());
        icon.setId(id);
        icon.setImageResource(R.drawable.shell_toolbar_icon);
        // 48 dp in pixels; at density 2.75 that is 48 × 2.75 = 132 px per side.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        if (index < 0) {
            addView(icon, lp);
        } else {
            addView(icon, index, lp);
        }
        return icon;
    }

    private void applyNavigationIcon() {
        if (m_navigationView == null) {
            return;
        }
        // NONE hides the icon with GONE so it takes no space; every other type shows it, and its
        // content description is the enum name, e.g. "BACK".
        setVisibleOrGone(m_navigationView, m_navDrawable != NavDefaultDrawable.NONE);
        m_navigationView.setContentDescription(m_navDrawable.name());
    }

    public void setNavigationType(NavDefaultDrawable navDrawable) {
        ensureViews();
        // null resets to the default; changed is computed before the assignment, so the listener
        // hears only of a real change while the icon is applied in any case.
        final NavDefaultDrawable type = navDrawable == null ? m_navDrawableDefault : navDrawable;
        final boolean changed = type != m_navDrawable;
        m_navDrawable = type;
        applyNavigationIcon();
        if (changed && m_navDrawableListener != null) {
            m_navDrawableListener.onNavDrawableChanged(type);
        }
    }

    public NavDefaultDrawable getNavigationType() {
        return m_navDrawable;
    }

    public NavDefaultDrawable getNavDrawableDefault() {
        return m_navDrawableDefault;
    }

    public void setNavDrawableListener(NavDrawableListener listener) {
        m_navDrawableListener = listener;
    }

    public SearchDefault getSearchDefault() {
        return m_searchDefault;
    }

    public void setSearchDefault(SearchDefault searchDefault) {
        m_searchDefault = searchDefault;
    }

    public View getNavigationView() {
        ensureViews();
        return m_navigationView;
    }

    public View getTitleView() {
        ensureViews();
        return m_titleView;
    }

    public View getSearchView() {
        ensureViews();
        return m_searchView;
    }

    public View getNotificationView() {
        ensureViews();
        return m_notificationView;
    }

    public View getFeedbackView() {
        ensureViews();
        return m_feedbackView;
    }

    public View getOptionsMenuView() {
        ensureViews();
        return m_optionsMenuView;
    }

    /** Marks the navigation item as the current one (the page asked for it in its options). */
    public void highlightNavItem() {
        // Only sets the selected state; no method of this class clears it again.
        View nav = getNavigationView();
        if (nav != null) {
            nav.setSelected(true);
        }
    }

    /** Sets the text of the title when the title view is a plain text view. */
    public void setTitleText(CharSequence title) {
        ensureViews();
        TextView text = titleTextView();
        if (text != null) {
            text.setText(title);
        }
    }

    public CharSequence getTitleText() {
        TextView text = titleTextView();
        return text != null ? text.getText() : null;
    }

    public void setTitleColor(int color) {
        TextView text = titleTextView();
        if (text != null) {
            text.setTextColor(color);
        }
    }

    /**
     * The title view may itself be a TextView or a container holding tws_toolbar_title_text; for
     * anything else the title setters do nothing and getTitleText returns null.
     */
    private TextView titleTextView() {
        ensureViews();
        if (m_titleView instanceof TextView) {
            return (TextView) m_titleView;
        }
        View inner = m_titleView.findViewById(R.id.tws_toolbar_title_text);
        return inner instanceof TextView ? (TextView) inner : null;
    }

    /** Tints every icon of the toolbar with one color. */
    public void setIconTintColors(int color) {
        // The search icon has no setter of its own, so it is tinted directly.
        ensureViews();
        setNavigationTintColor(color);
        tint(m_searchView, color);
        setNotificationTintColor(color);
        setFeedbackTintColor(color);
        setOptionMenuTintColor(color);
    }

    public void setNavigationTintColor(int color) {
        ensureViews();
        tint(m_navigationView, color);
    }

    public void setNotificationTintColor(int color) {
        ensureViews();
        tint(m_notificationView, color);
    }

    public void setFeedbackTintColor(int color) {
        ensureViews();
        tint(m_feedbackView, color);
    }

    public void setOptionMenuTintColor(int color) {
        ensureViews();
        tint(m_optionsMenuView, color);
    }

    /**
     * SRC_IN keeps the icon's alpha shape and replaces its colors, so every visible pixel takes
     * the given color.
     */
    private static void tint(ImageView view, int color) {
        if (view != null) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public boolean isTinted() {
        return m_tinted;
    }

    /**
     * Only a flag kept for callers; setting it changes no colors.
     */
    public void setTinted(boolean tinted) {
        m_tinted = tinted;
    }

    public boolean isSelectionMode() {
        return m_selectionMode;
    }

    /** In selection mode the navigation icon closes the selection. */
    public void setSelectionMode(boolean selectionMode) {
        // Saving only on the switch from off keeps a repeated true from saving CLOSE. On a fresh
        // toolbar, setSelectionMode(false) passes the still null saved type, which
        // setNavigationType maps to HAMBURGER.
        if (!m_selectionMode) {
            m_navDrawableBeforeSelection = m_navDrawable;
        }
        m_selectionMode = selectionMode;
        setNavigationType(selectionMode ? NavDefaultDrawable.CLOSE : m_navDrawableBeforeSelection);
    }

    public boolean isWarningStyle() {
        return m_warningStyle;
    }

    /** The warning style shows white title and icons over the colored background. */
    public void setWarningStyle(boolean warningStyle) {
        // Saving only on the off-to-on switch keeps a repeated true from saving the white colors
        // as the "before" state; turning it off while already off changes nothing.
        final boolean wasWarning = m_warningStyle;
        m_warningStyle = warningStyle;
        if (warningStyle) {
            if (!wasWarning) {
                saveStyleBeforeWarning();
            }
            // White is reapplied even when the style was already on, which also covers icons
            // tinted in between.
            setTitleColor(Color.WHITE);
            setIconTintColors(Color.WHITE);
        } else if (wasWarning) {
            restoreStyleBeforeWarning();
        }
    }

    /**
     * The order of this array fixes the indices of m_iconFiltersBeforeWarning, so saving and
     * restoring must both use it.
     */
    private ImageView[] iconViews() {
        ensureViews();
        return new ImageView[] {m_navigationView, m_searchView, m_notificationView, m_feedbackView,
                m_optionsMenuView};
    }

    private void saveStyleBeforeWarning() {
        TextView text = titleTextView();
        // A ColorStateList is kept, not one color, so pressed and disabled title colors come back
        // as they were.
        m_titleColorsBeforeWarning = text != null ? text.getTextColors() : null;
        ImageView[] icons = iconViews();
        m_iconFiltersBeforeWarning = new ColorFilter[icons.length];
        for (int i = 0; i < icons.length; i++) {
            // A null filter means the icon was not tinted; restoring null later clears the white
            // tint.
            m_iconFiltersBeforeWarning[i] = icons[i] != null ? icons[i].getColorFilter() : null;
        }
    }

    private void restoreStyleBeforeWarning() {
        TextView text = titleTextView();
        if (text != null && m_titleColorsBeforeWarning != null) {
            text.setTextColor(m_titleColorsBeforeWarning);
        }
        ImageView[] icons = iconViews();
        // With nothing saved the loop stops at once and the icons keep their current filters.
        for (int i = 0; m_iconFiltersBeforeWarning != null && i < icons.length; i++) {
            if (icons[i] != null) {
                icons[i].setColorFilter(m_iconFiltersBeforeWarning[i]);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view leaves no gap in the row.
     */
    private static void setVisibleOrGone(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
