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
        return R.layout.single_fragment;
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
        getSupportFragmentManager().beginTransaction()
            .replace(fragmentHolderId(), f, FRAGMENT_TAG)
            .commitNow();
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
     * A custom title layout whose root is tagged "app_bar" is the screen's title bar: it is placed
     * above the fragment. Other custom title layouts are left to the screen.
     */
    private void addAppBarTitle() {
        final int titleLayout = customTitleLayoutId();
        final View root = contentView();
        if (titleLayout == 0 || !(root instanceof android.widget.LinearLayout)) {
            return;
        }
        final View title = getLayoutInflater().inflate(titleLayout, (ViewGroup) root, false);
        if ("app_bar".equals(title.getTag())) {
            ((ViewGroup) root).addView(title, 0);
        }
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
    }
}
