package zenralio.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import zenralio.app.R;

/**
 * Activity that shows one fragment, made by {@link #createFragment()}, in
 * R.id.fragment_holder of {@link #layout()}. A recreated activity keeps the fragment that the
 * fragment manager restored. F is the fragment class, or an interface that the fragments
 * implement (each is a Fragment).
 */
public abstract class BaseSingleFragmentActivity<F> extends BaseFragmentActivity {
    public static final String FRAGMENT_TAG = "single_fragment";

    private F m_fragment;

    public abstract F createFragment();

    public int layout() {
        // The drawer is the app's main screen's (the router's main activity, at a navigation root);
        // other single-page screens, the launcher's among them, keep the plain layout.
        return allowShowNavMenu() && zenralio.activity.navmenu.NavMenuController.isNavigationHost(this)
                && getClass().equals(app.android.ServiceLocator.getActivityRouter().getMainActivity())
                ? R.layout.single_fragment_nav_drawer : R.layout.single_fragment;
    }

    public int fragmentHolderId() {
        return R.id.fragment_holder;
    }

    @SuppressWarnings("unchecked")
    public F fragment() {
        if (m_fragment == null) {
            m_fragment = (F) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }
        return m_fragment;
    }

    /** Shows a new fragment of the class (with args) in place of the current one. */
    @SuppressWarnings("unchecked")
    public void changeFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        if (fragmentClass == null || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        final Fragment f;
        try {
            f = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            android.util.Log.e(getLogTag(), "can't create " + fragmentClass, e);
            return;
        }
        f.setArguments(args);
        m_fragment = (F) f;
        final androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction()
            .replace(fragmentHolderId(), f, FRAGMENT_TAG);
        try {
            t.commitNow();
        } catch (IllegalStateException busy) {
            // asked from a fragment's own lifecycle (the crypto intro's onResume): the page follows the running transactions
            t.commit();
        }
        registerFragment(f);
        onFragmentChanged(Boolean.TRUE);
    }

    /** Shows the page class in place (the navigation menus switch root pages this way). */
    public void switchPage(Class<? extends Fragment> fragmentClass, Bundle args) {
        changeFragment(fragmentClass, args);
    }

    private Class<? extends Fragment> m_previousClass;
    private Bundle m_previousArgs;

    /** Shows another page and remembers the current one for {@link #switchFragmentBack()}. */
    public void switchFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        final F current = fragment();
        if (current instanceof Fragment) {
            m_previousClass = ((Fragment) current).getClass();
            m_previousArgs = ((Fragment) current).getArguments();
        }
        changeFragment(fragmentClass, args);
    }

    /** Shows again the page that switchFragment replaced; nothing when there is none. */
    public void switchFragmentBack() {
        final Class<? extends Fragment> previous = m_previousClass;
        if (previous != null) {
            m_previousClass = null;
            changeFragment(previous, m_previousArgs);
            m_previousArgs = null;
        }
    }

    /**
     * Lets the shown fragment take the new intent's extras in place; false when it can't and the
     * screen has to be opened anew.
     */
    public boolean reconfigureCurrentFragmentIfNeeded(android.content.Intent intent) {
        return reconfigureCurrentFragmentIfNeeded(intent != null ? intent.getExtras() : null);
    }

    /** As above, given the new intent's extras. */
    public boolean reconfigureCurrentFragmentIfNeeded(Bundle extras) {
        final F f = fragment();
        if (f instanceof BaseActivityCallbacks) {
            return ((BaseActivityCallbacks) f).reconfigureIfNeeded(this, extras);
        }
        return false;
    }

    /**
     * A result of a request that this screen started for its page (no fragment index in the upper
     * bits; the page's own requests reach it directly) goes on to the page: the quotes pages start
     * their page editor and contract search through the screen (BaseQuotesFragment).
     */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        final F f = fragment();
        if ((requestCode >> 16) == 0 && f instanceof BaseActivityCallbacks) {
            ((BaseActivityCallbacks) f).onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    /**
     * A dialog that the page asks its screen for (showDialog(id)) is made by the page, as the
     * welcome screen's host page makes its own; one that the page does not make is the screen's.
     */
    @Override
    protected android.app.Dialog onCreateDialog(int id, Bundle args) {
        final android.app.Dialog dialog = pageDialog(id, args);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    /** The same without arguments (what Activity.onCreateDialog(id, args) falls back to). */
    @Override
    protected android.app.Dialog onCreateDialog(int id) {
        final android.app.Dialog dialog = pageDialog(id, null);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    /** A page's dialog is prepared by the page for each showing (with that showing's arguments). */
    @Override
    protected void onPrepareDialog(int id, android.app.Dialog dialog, Bundle args) {
        final F f = fragment();
        if (!(f instanceof BaseActivityCallbacks) || !((BaseActivityCallbacks) f).onPrepareDialog(id, dialog, args)) {
            super.onPrepareDialog(id, dialog, args);
        }
    }

    private android.app.Dialog pageDialog(int id, Bundle args) {
        final F f = fragment();
        return f instanceof BaseActivityCallbacks ? ((BaseActivityCallbacks) f).onCreateDialog(id, args, this) : null;
    }

    /**
     * A custom title layout whose root is tagged "app_bar" is the screen's title bar: it is placed
     * above the fragment (in the drawer's content where the screen's root is the navigation drawer),
     * in place of a toolbar that the layout has there (the web apps' single_fragment_watermark).
     * Other custom title layouts are left to the screen.
     */
    private void addAppBarTitle() {
        final int titleLayout = customTitleLayoutId();
        View root = contentView();
        if (root instanceof androidx.drawerlayout.widget.DrawerLayout) {
            root = ((ViewGroup) root).getChildAt(0);
        }
        if (titleLayout == 0 || !(root instanceof android.widget.LinearLayout)) {
            return;
        }
        final View title = getLayoutInflater().inflate(titleLayout, (ViewGroup) root, false);
        if ("app_bar".equals(title.getTag())) {
            if (((ViewGroup) root).getChildAt(0) instanceof zenralio.shared.ui.TwsToolbar) {
                ((ViewGroup) root).removeViewAt(0);
            }
            ((ViewGroup) root).addView(title, 0);
        }
    }

    /** The shown page decides which icons the toolbars show (ToolbarHost.applyToolbarPolicy). */
    @Override
    public void refreshToolbar() {
        final F f = fragment();
        if (f instanceof BaseActivityCallbacks) {
            ToolbarHost.applyToolbarPolicy(getTwsToolbars(), this, (BaseActivityCallbacks) f);
        }
        super.refreshToolbar();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(layout());
        addAppBarTitle();
        if (findViewById(R.id.nav_menu_list) != null && baseLogic() != null) {
            baseLogic().setupNavigationDrawer(contentView());
        }
        m_fragment = fragment();
        if (m_fragment == null) {
            m_fragment = createFragment();
            if (m_fragment != null) {
                getSupportFragmentManager().beginTransaction()
                    .replace(fragmentHolderId(), (Fragment) m_fragment, FRAGMENT_TAG)
                    .commitNow();
            }
        }
        if (m_fragment instanceof Fragment) {
            registerFragment((Fragment) m_fragment);
        }
        onFragmentChanged(m_fragment != null);
        // after the fragment is set: the screen's enableImpactTradeLaunchpad may ask its page
        initImpactTradeLaunchpadFAB(R.id.trade_launchpad_fab);
    }
}
