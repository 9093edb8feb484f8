package zenralio.activity.navmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import zenralio.activity.base.Refreshable;

/**
 * Controller of a screen's navigation drawer: the DrawerLayout found in the screen's view, its
 * opening and closing, and the refresh of the menu content it shows. Menu content registers as a
 * Refreshable and is refreshed with the drawer.
 */
public class NavigationDrawer implements Refreshable {
    public final Activity activity;
    private final DrawerLayout m_drawerLayout;
    private final List<Refreshable> m_content = new ArrayList<>();

    public NavigationDrawer(View view, Activity activity) {
        this.activity = activity;
        m_drawerLayout = findDrawerLayout(view);
        // The drawer's menu: a list with the id nav_menu_list inside the drawer layout.
        final View list = m_drawerLayout != null ? m_drawerLayout.findViewById(zenralio.app.R.id.nav_menu_list) : null;
        if (list instanceof android.widget.ListView && activity instanceof androidx.appcompat.app.AppCompatActivity) {
            addContent(new NavMenuDrawerAdapter((android.widget.ListView) list, this, (androidx.appcompat.app.AppCompatActivity) activity));
        }
    }

    /** The drawer's menu, or null when the screen's drawer has none. */
    public NavMenuDrawerAdapter menu() {
        for (Refreshable content : m_content) {
            if (content instanceof NavMenuDrawerAdapter) {
                return (NavMenuDrawerAdapter) content;
            }
        }
        return null;
    }

    /** The view itself when it is a DrawerLayout, else the first DrawerLayout inside it. */
    public static DrawerLayout findDrawerLayout(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final DrawerLayout found = findDrawerLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawer layout; null when the screen has none. */
    public DrawerLayout drawerLayout() {
        return m_drawerLayout;
    }

    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        if (m_drawerLayout != null) {
            m_drawerLayout.addDrawerListener(listener);
        }
    }

    public void removeDrawerListener(DrawerLayout.DrawerListener listener) {
        if (m_drawerLayout != null) {
            m_drawerLayout.removeDrawerListener(listener);
        }
    }

    public void addContent(Refreshable content) {
        if (content != null && !m_content.contains(content)) {
            m_content.add(content);
        }
    }

    public void removeContent(Refreshable content) {
        m_content.remove(content);
    }

    /** Refreshes the menu content shown in the drawer. */
    @Override
    public void refresh() {
        for (Refreshable content : new ArrayList<>(m_content)) {
            content.refresh();
        }
    }

    public boolean isOpen() {
        return m_drawerLayout != null && m_drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void open() {
        if (m_drawerLayout != null) {
            refresh();
            m_drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void close() {
        if (m_drawerLayout != null) {
            m_drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void toggle() {
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    /** Opens the drawer with the account menu (the drawer's menu in this app). */
    public void openAccountMenu() {
        open();
    }

    /** Leaves the app without asking: closes the drawer and every screen of the task. */
    public void exitApp() {
        close();
        activity.finishAffinity();
    }
}
