/*
 * Hosts the notification pages in a ViewPager2 and links the activity to the FYI list screen
 * inside it. Before creation it records a pending FYI from the launching activity. On view
 * creation it first leaves if there is no session or FYI is off; otherwise it installs the
 * subclass's pager adapter, selects the mode named in the arguments (FYI by default), relinks
 * restored child fragments and adds configure icons to the toolbar. Each page change writes the
 * mode back into the arguments. Once an FYI screen is linked, its subscription stands for this
 * fragment's.
 */
package zenralio.activity.fyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseFragment;
import zenralio.activity.base.ToolbarHost;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.AppStarter;
import zenralio.shared.fyi.BaseFyiListLogic;
import zenralio.shared.fyi.FyiPagerAdapter;
import zenralio.shared.fyi.FyiScreen;
import zenralio.shared.fyi.HasFyiFragment;
import zenralio.shared.fyi.NotificationMode;

import control.AppConfig;

import java.util.List;

import navigation.ClickIgnoreWhilePendingListener;

import app.resources.AndroidResources;

import app.android.ServiceLocator;

public abstract class BaseNotificationFragment extends BaseFragment implements HasFyiFragment, 
        RootContainerActivity.RootFragment {

    /**
     * Saved-state key; true means the launch extras were already used and must not be applied
     * again after re-creation.
     */
    public static final String CLEAR_INPUT_INTENT = "clear_input_intent";
    protected FyiPagerAdapter m_adapter;
    /**
     * The FYI screen among the child fragments, set by initFragments; fyiUpdateArrived and
     * subscription() use it only when it is set.
     */
    protected FyiScreen m_fyiProvider;

    @Override
    public void finishedOnIncorrectStartup() {
        finishedOnIncorrectStartup(getActivity());
    }

    /**
     * Static so the activity can call it when no fragment exists. Only an intent that carries an
     * FYI request restarts the launcher, and the intent's data URI is passed along.
     */
    public static void finishedOnIncorrectStartup(FragmentActivity activity) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (BaseFyiListLogic.hasFyiRequest(intent.getExtras())) {
                AppStarter.startLauncher(true, intent.getData());
                Log.i("aTws", "FyiActivity finished to start LauncherActivity with FYI intent" + intent.getExtras());
            }
        }
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public void preOnCreateGuarded(Bundle savedInstanceState) {
        // True on a first start or when the saved state lacks the flag; only then is the
        // activity's pending FYI stored in AppConfig.
        boolean clearInput = savedInstanceState == null || (! savedInstanceState.getBoolean(CLEAR_INPUT_INTENT, false));
        FragmentActivity activity = getActivity();
        if (clearInput && activity != null) {
            AppConfig.instance().setPendingFyi(BaseFyiListLogic.pendingFyi(activity));
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {

        // Returns before any pager setup when the page was closed or redirected.
        if (finishForInvalidState(requireActivity())) return;

        ViewPager2 pager = view.findViewById(R.id.viewpager);
        m_adapter = createPagerAdapter();
        pager.setAdapter(m_adapter);

        setupTabLayoutMediator(pager);

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int pos) {
                onPageSelectedInt(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        Bundle args = getArguments();
        NotificationMode targetMode = NotificationMode.getByCodeName(args != null
                ? args.getString("zenralio.fyi.notification_mode") : null);
        // A missing or unknown mode name gives null and falls back to FYI; -1 means the adapter
        // has no page for that mode, so the pager keeps its default and an error is logged.
        int currentItem = m_adapter.indexOfMode(targetMode != null ? targetMode : NotificationMode.FYI);
        if (currentItem != -1) {
            pager.setCurrentItem(currentItem, false);
        } else {
            logger().err(String.format("NotificationFragment: Failed to select %s", targetMode));
        }
        // On re-creation the child fragments already exist, so m_fyiProvider is set from them
        // here; on a first start this step is skipped.
        if (savedInstanceState != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (AppConfig.isDebugLogEnabled()) {
                logger().debug(" fragments: " + fragments);
            }
            for (Fragment fragment : fragments) {
                initFragments(fragment);
            }
        }
        addConfigureToToolbar();
    }

    /**
     * Empty by default; subclasses can attach tabs to the pager here.
     */
    public void setupTabLayoutMediator(ViewPager2 pager) {
    }

    /**
     * Returns false only when there is a session and FYI is supported. Otherwise it shows a toast
     * (duration 1 is Toast.LENGTH_LONG) asking the user to log in if FYI is supported, or saying
     * it is not. It then switches to the home page if the activity can, or else finishes, and
     * returns true.
     */
    private boolean finishForInvalidState(Activity activity) {
        boolean fyiServiceSupported = AppConfig.instance().features().isFyiSupported();
        if (AppConfig.instance().session() != null && fyiServiceSupported) {
            return false;
        }
        Toast.makeText(activity, AndroidResources.getString(fyiServiceSupported ?
                R.string.PLEASE_LOGIN_FOR_ACCESS_FYI_NOTIFICATIONS : R.string.FYI_NOTIFICATIONS_IS_NOT_SUPPORTED), 1).show();

        if (activity instanceof ClickIgnoreWhilePendingListener) {
            ((ClickIgnoreWhilePendingListener) activity).switchPage(ServiceLocator.getActivityRouter().homePage(), null);
        } else {
            activity.finish();
        }
        return true;
    }

    /**
     * Fragments that are not FyiScreens are logged and ignored; if there are several FyiScreens,
     * the last one wins.
     */
    public void initFragments(Fragment f) {
        if (f instanceof FyiScreen) {
            m_fyiProvider = (FyiScreen) f;
        } else {
            logger().err("NotificationFragment: unknown fragment type" + f);
        }
    }

    public abstract FyiPagerAdapter createPagerAdapter();

    @Override
    public boolean isPrivacyModeToggleEnabled() {
        return false;
    }

    @Override
    public boolean allowNotificationsOnToolbar() {
        return false;
    }

    /**
     * Keeping the mode code in the arguments lets a re-created view select the same page; a
     * position the adapter has no mode for stores null.
     */
    public void onPageSelectedInt(int pos) {
        Bundle args = getArguments();
        if (args != null && m_adapter != null) {
            NotificationMode mode = m_adapter.modeAt(pos);
            // Remember the selected mode in the arguments
            args.putString("zenralio.fyi.notification_mode", mode != null ? mode.codeName() : null);
        }
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return BaseSubscription.STUB;
    }

    /**
     * Falls back to this fragment's own subscription, which createSubscription makes the shared
     * STUB.
     */
    public BaseSubscription subscription() {
        if (m_fyiProvider != null) {
            return m_fyiProvider.getSubscription();
        }
        return super.getSubscription();
    }

    public void fyiUpdateArrived(Bundle args) {
        if (m_fyiProvider != null) {
            m_fyiProvider.updateArrived(args);
        }
    }

    public FyiPagerAdapter getAdapter() {
        return m_adapter;
    }

    @Override
    public abstract BaseActivityCallbacks fyiFragment();

    @Override
    public String getTitle() {
        return AndroidResources.getString(R.string.NOTIFICATIONS);
    }

    @Override
    public String loggerName() {
        return "BaseNotificationFragment";
    }

    public abstract List<View> addConfigurationIcon(ToolbarHost menu);

    /**
     * Each icon returned for the toolbar gets the same click handler; nothing is added when there
     * is no toolbar host.
     */
    private void addConfigureToToolbar() {
        ToolbarHost menuAccessor = accessor();
        if (menuAccessor != null) {
            for (View configureActionView : addConfigurationIcon(menuAccessor)) {
                configureActionView.setOnClickListener(view -> {
                    if (isVisible()) { // ignore clicks while this fragment is not visible
                        onConfigureClicked();
                    }
                });
            }
        }
    }

    public abstract void onConfigureClicked();

}
