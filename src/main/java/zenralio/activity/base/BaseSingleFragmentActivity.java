package zenralio.activity.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import zenralio.app.R;

/**
 * Activity that shows one fragment, made by {@link #createFragment()}, in
 * R.id.fragment_holder of {@link #layout()}. A recreated activity keeps the fragment that the
 * fragment manager restored.
 */
public abstract class BaseSingleFragmentActivity<F extends Fragment> extends BaseFragmentActivity {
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

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(layout());
        m_fragment = fragment();
        if (m_fragment == null) {
            m_fragment = createFragment();
            if (m_fragment != null) {
                getSupportFragmentManager().beginTransaction()
                    .replace(fragmentHolderId(), m_fragment, FRAGMENT_TAG)
                    .commitNow();
            }
        }
    }
}
