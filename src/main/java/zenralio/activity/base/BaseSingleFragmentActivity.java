package zenralio.activity.base;

import android.os.Bundle;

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
    }

    /**
     * Lets the shown fragment take the new intent's extras in place; false when it can't and the
     * screen has to be opened anew.
     */
    public boolean reconfigureCurrentFragmentIfNeeded(android.content.Intent intent) {
        final F f = fragment();
        if (f instanceof BaseActivityCallbacks) {
            return ((BaseActivityCallbacks) f).reconfigureIfNeeded(this, intent != null ? intent.getExtras() : null);
        }
        return false;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(layout());
        m_fragment = fragment();
        if (m_fragment == null) {
            m_fragment = createFragment();
            if (m_fragment != null) {
                getSupportFragmentManager().beginTransaction()
                    .replace(fragmentHolderId(), (Fragment) m_fragment, FRAGMENT_TAG)
                    .commitNow();
            }
        }
    }
}
