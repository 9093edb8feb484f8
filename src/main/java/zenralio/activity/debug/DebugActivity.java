/*
 * A debug screen showing a fixed set of debug pages as tabs in a ViewPager2. onCreateGuarded
 * builds the page fragments in tab order, DebugPagerAdapter serves them by position, and
 * TabLayoutMediator labels each tab with its fragment's toString. After the activity's own
 * handling, activity results go to attached fragments that implement BaseActivityCallbacks.
 * debugPingFragment gives outside code access to the ping page.
 */
package zenralio.activity.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.AndroidResources;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.NavigationRootAware;
import zenralio.activity.debug.lorvavia.LorvaViaErrorsActivity;
import zenralio.activity.lorvavia.LorvaViaAlertFragment;
import zenralio.activity.lorvavia.LorvaViaSimpleAlertFragment;
import zenralio.app.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import ping.PingSubscription;

public class DebugActivity extends BaseActivity implements NavigationRootAware {

    /**
     * The order of this list is the tab order; it is rebuilt on each onCreateGuarded.
     */
    private List<Fragment> m_fragments;
    private ViewPager2 m_viewPager;
    private DebugPagerAdapter m_adapter;

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    public void onCreateGuarded(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.debug_activity);

        getTwsToolbar().setTitleText("Debug");

        // The pages are built up front and kept in this list. The pager adapter hands out these
        // instances when it first creates pages; after a restore the fragment manager holds the
        // live pages, so result forwarding looks there and debugPingFragment() looks there first.
        m_fragments = new ArrayList<>();
        m_fragments.add(new DebugSliderFragment());
        m_fragments.add(new WebAppDebugFragment());
        m_fragments.add(new OpenSpreadsWebAppTestFragment());
        m_fragments.add(new WebSocketFragment());
        m_fragments.add(new DebugPingFragment());
        // The alert page is built with title and summary strings formatted with the "${keyApp}"
        // argument, the warning image and an OK positive button.
        DebugLorvaViaAlertFragment lorvaViaErrorsFragment = DebugLorvaViaAlertFragment.createFragment(
                0,
                AndroidResources.getStringWithArgs(R.string.IB_KEY_ERRORS_TITLE, "${keyApp}"),
                AndroidResources.getStringWithArgs(R.string.IB_KEY_ERRORS_SUMMARY, "${keyApp}"),
                LorvaViaAlertFragment.warningImage(),
                R.string.OK,
                0);
        // Only the positive button does anything: it opens LorvaViaErrorsActivity, and the
        // negative button is ignored.
        lorvaViaErrorsFragment.setOnLorvaViaAlertFragmentListener(new LorvaViaAlertFragment.LorvaViaAlertFragmentListener() {
            @Override
            public void onNegativeButtonClicked(int id) {
                // IGNORE
            }

            @Override
            public void onPositiveButtonClicked(int id) {
                // Launch the IB Key Errors Activity.
                Intent intent = new Intent(DebugActivity.this, LorvaViaErrorsActivity.class);
                startActivity(intent);
            }
        });
        m_fragments.add(lorvaViaErrorsFragment);
        m_fragments.add(new TestFragment());
        m_fragments.add(new TestFragment2());
        m_fragments.add(new CQEFragment());
        m_fragments.add(new CqeMocksFragment());
        m_fragments.add(new CountersTestFragment());
        m_fragments.add(new ChainTestFragment());
        m_fragments.add(new GardeNorChartTestFragment());

        m_viewPager = findViewById(R.id.viewPager);
        // The adapter gets the same list object, not a copy, so its pages and count come straight
        // from m_fragments.
        m_adapter = new DebugPagerAdapter(this, m_fragments);
        m_viewPager.setAdapter(m_adapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // For each tab position, the mediator calls this lambda, which labels the tab with
        // getPageTitle, that is, the fragment's toString.
        new TabLayoutMediator(tabLayout, m_viewPager, (tab, position) -> tab.setText(m_adapter.getPageTitle(position))).attach();
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are forwarded only to attached fragments that implement BaseActivityCallbacks,
        // and only after the activity's own handling.
        super.onActivityResultGuarded(requestCode, resultCode, data);
        // Allow attached fragments to receive these events.
        getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BaseActivityCallbacks)
                .map(f -> (BaseActivityCallbacks) f)
                .forEach(a -> a.onActivityResultGuarded(requestCode, resultCode, data));
    }

    /**
     * OnClick handler for TWS nav menu button; goes back.
     *
     * @param view The button that was clicked
     */
    @Override
    public void onNavMenuClick(View view) {
        // The nav menu button acts as the back action.
        onBackPressed();
    }

    @Override
    public boolean isNavigationRoot() {
        return false;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    /**
     * Returns the first attached ping page, else the first in the list, or null if there is none.
     */
    public DebugPingFragment debugPingFragment() {
        // The fragment manager's fragments come first, so a live instance wins over the list's;
        // after recreation m_fragments holds a fresh, unattached DebugPingFragment, while the
        // manager holds the restored one that is shown.
        return Stream.concat(getSupportFragmentManager().getFragments().stream(), m_fragments.stream())
                .filter(f -> f instanceof DebugPingFragment)
                .map(f -> (DebugPingFragment) f)
                .findFirst().orElse(null);
    }

    /**
     * Serves the prebuilt fragments by position instead of constructing new ones.
     */
    public static class DebugPagerAdapter extends FragmentStateAdapter {
        public final List<Fragment> fragments;

        public DebugPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The position indexes the shared list directly, so tab i shows m_fragments.get(i).
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Not a FragmentStateAdapter override; only the TabLayoutMediator lambda in
         * onCreateGuarded uses it.
         */
        public CharSequence getPageTitle(int position) {
            Fragment f = fragments.get(position);
            return f.toString();
        }
    }

    /**
     * An alert page whose only addition is a fixed tab title through toString.
     */
    public static class DebugLorvaViaAlertFragment extends LorvaViaSimpleAlertFragment {

        private final String m_title;

        public DebugLorvaViaAlertFragment() {
            super();
            // Initialize title.
            m_title = AndroidResources.getStringWithArgs(R.string.IB_KEY_ERRORS_TITLE, "${keyApp}");
        }

        public static DebugLorvaViaAlertFragment createFragment(
                int id,
                String title,
                String text,
                @DrawableRes int imageId,
                @StringRes int positiveBtnMsgId,
                @StringRes int negativeBtnMsgId) {

            DebugLorvaViaAlertFragment fragment = new DebugLorvaViaAlertFragment();
            // The superclass's createFragmentBundle packs the alert parameters, and setArguments
            // stores them so they survive fragment recreation.
            Bundle bundle = createFragmentBundle(id, title, text,
                    imageId, positiveBtnMsgId, negativeBtnMsgId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public String toString() {
            return m_title;
        }
    }
}
