package zenralio.activity.navmenu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import control.FeatureFlags;

import altmode.AltModeTabs;

import tabs.Tabs;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.app.R;

/**
 * The bottom navigation of the main screen: one item per root tab (Tabs). A click opens the tab's
 * root page through the navigation menu rules; the item of the page shown is checked.
 */
public class NavMenuAdapter extends NavMenuController {
    private final BottomNavigationView m_view;
    private final List<SectionRow> m_items = new ArrayList<>();

    public NavMenuAdapter(View root, AppCompatActivity activity) {
        super(activity, true);
        m_view = root instanceof BottomNavigationView ? (BottomNavigationView) root
                : root != null ? (BottomNavigationView) root.findViewById(R.id.bottomNavigation) : null;
        if (m_view != null) {
            m_view.setOnItemSelectedListener(this::onItemSelected);
        }
        refreshItems();
    }

    /** The tabs shown, in order. */
    public List<SectionRow> items() {
        return m_items;
    }

    /** Loads the tabs again and rebuilds the menu. */
    public void refreshItems() {
        m_items.clear();
        m_items.addAll((FeatureFlags.isAlternateMode() ? AltModeTabs.INSTANCE.loadTabs(activity, false)
                : Tabs.loadTabs(activity, false)).values());
        if (m_view != null) {
            final Menu menu = m_view.getMenu();
            menu.clear();
            for (int i = 0; i < m_items.size(); i++) {
                final SectionRow row = m_items.get(i);
                final MenuItem item = menu.add(Menu.NONE, i, i, row.title());
                if (row.iconId() != 0) {
                    item.setIcon(row.iconId());
                }
            }
        }
        refresh();
    }

    /** Checks the item of the root page shown. */
    @Override
    public void refresh() {
        if (m_view == null) {
            return;
        }
        final int index = indexOfShownPage();
        if (index >= 0 && index < m_view.getMenu().size()) {
            m_view.getMenu().getItem(index).setChecked(true);
        }
    }

    /** The index of the tab whose root page is shown, or -1. */
    public int indexOfShownPage() {
        if (!(activity instanceof BaseSingleFragmentActivity)) {
            return -1;
        }
        final Object shown = ((BaseSingleFragmentActivity) activity).fragment();
        for (int i = 0; i < m_items.size(); i++) {
            final Class<? extends Fragment> c = m_items.get(i).getFragmentClass();
            if (c != null && shown != null && c.equals(shown.getClass())) {
                return i;
            }
        }
        return -1;
    }

    private boolean onItemSelected(MenuItem item) {
        final int index = item.getItemId();
        if (index < 0 || index >= m_items.size()) {
            return false;
        }
        if (index != indexOfShownPage()) {
            startActivity(m_items.get(index));
        }
        return true;
    }
}
