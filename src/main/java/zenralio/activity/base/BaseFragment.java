package zenralio.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * Base of the app's fragments: the lifecycle callbacks call the overridable "Guarded" hooks and log
 * what they throw instead of crashing, and the fragment keeps a subscription that outlives it
 * (found again by its key after a configuration change).
 */
public abstract class BaseFragment<T extends BaseSubscription> extends Fragment implements BaseActivityCallbacks, NotificationPage {

    private static final String KEY_SUBSCRIPTION = "BaseFragment.subscriptionKey";

    private T m_subscription;
    protected BaseSubscription.SubscriptionKey m_subscriptionKey;
    private Bundle m_savedInstanceState;
    private logging.Logger m_logger;
    private java.lang.ref.WeakReference<Activity> m_creatorActivity = new java.lang.ref.WeakReference<>(null);
    /** Binds the subscription to the host while this page is resumed (see ActivityHelper). */
    private final ActivityHelper m_logic = createFragmentLogic();

    public abstract T createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments);

    /** The page's life-cycle logic; pages that set up in another order give their own (runs during construction). */
    /** The lifecycle logic of this page (the screen's helper, e.g. to refresh the page). */
    public ActivityHelper activityHelper() {
        return m_logic;
    }

    public ActivityHelper createFragmentLogic() {
        return new ActivityHelper(this);
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public final logging.Logger logger() {
        if (m_logger == null) {
            m_logger = new utils.ScrollLogger(loggerName());
        }
        return m_logger;
    }

    /** The activity that created this page (kept weakly). */
    public void creatorActivity(Activity activity) {
        m_creatorActivity = new java.lang.ref.WeakReference<>(activity);
    }

    public Activity creatorActivity() {
        return m_creatorActivity.get();
    }

    /** The host activity, or before attach the one that created this page; null when neither is known. */
    public Activity getActivityEarly() {
        Activity a = getActivity();
        return a != null ? a : m_creatorActivity.get();
    }

    /** The key of the host screen's subscription (the parent of this page's key), or null without a host screen. */
    public BaseSubscription.SubscriptionKey createActivitySubscriptionKey() {
        Activity a = getActivityEarly();
        return a instanceof PageActivity ? ((PageActivity) a).createSubscriptionKey() : null;
    }

    /** The page's root view; null before onCreateView or after onDestroyView. */
    public ViewGroup rootView() {
        View root = getView();
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    // ---------------------------------------------------------------- subscription

    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return new BaseSubscription.SubscriptionKey(getClass().getName() + "@" + System.identityHashCode(this));
    }

    /** The fragment's subscription: the one kept under its key, else a new one. */
    @SuppressWarnings("unchecked")
    public final T getOrCreateSubscription(Object... creationArguments) {
        if (m_subscription == null) {
            if (m_subscriptionKey == null) {
                m_subscriptionKey = createSubscriptionKey();
            }
            BaseSubscription found = BaseSubscription.findByKey(m_subscriptionKey);
            if (found != null && found != BaseSubscription.EMPTY && !found.isDestroyed()) {
                m_subscription = (T) found;
            } else {
                m_subscription = createSubscription(m_subscriptionKey, creationArguments);
                if (m_subscription != null) {
                    BaseSubscription.keepInStore(m_subscription);
                }
            }
        }
        return m_subscription;
    }

    @Override
    public final T getSubscription() {
        return m_subscription;
    }

    /** The subscription kept under this page's key, or null when there is none yet. */
    @SuppressWarnings("unchecked")
    public final T locateSubscription() {
        final BaseSubscription found = BaseSubscription.findByKey(m_subscriptionKey != null ? m_subscriptionKey : createSubscriptionKey());
        return found != null && found != BaseSubscription.EMPTY ? (T) found : null;
    }

    /** The account chooser that initAccountChooser shows; it follows the accounts while the page is resumed. */
    private zenralio.shared.ui.component.AccountChoicerHolder m_accountChoicer;

    /**
     * Shows the account chooser in the layout's account chooser container, when it has one and the
     * account settings allow the primary chooser; picking an account there changes the account.
     */
    public void initAccountChooser(View root, boolean respectPrivacyMode) {
        final android.widget.LinearLayout container = root.findViewById(app.resources.ids.ViewIds.accountChooserContainer);
        final java.util.List<String> allowedAllocIds = java.util.Collections.emptyList();
        if (container == null || !control.AppConfig.getInstance().accountSettings().isChooserAllowed(zenralio.shared.account.ExpandableAllocationDisplayMode.PRIMARY_CHOOSER, allowedAllocIds)) {
            return;
        }
        final zenralio.shared.ui.component.AccountChoicerHolder holder = zenralio.shared.ui.component.AccountChoicerHolder.createWithFlag(getActivity(), app.resources.ids.LayoutIds.accountSelector, false, true,
                zenralio.shared.util.BaseUIUtil.getCachedColor(getActivity(), app.resources.ids.AttrIds.accountChooserColor), true);
        holder.attachTo(container);
        m_accountChoicer = holder;
        final zenralio.shared.ui.component.AccountChoicerView choicer = holder.getChoicer();
        choicer.showAllocations(130L);
        choicer.changeAccount(true);
        choicer.respectPrivacyMode(respectPrivacyMode);
        choicer.allocationDisplayMode(zenralio.shared.account.ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT);
        choicer.allowedAllocIds(allowedAllocIds);
    }

    public final void setSubscription(T subscription) {
        m_subscription = subscription;
    }

    // ---------------------------------------------------------------- BaseActivityCallbacks

    /** Runs the task on the main thread: now when called there, else posted. */
    public void runOnUiThread(Runnable task) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            task.run();
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
        }
    }

    @Override
    public FragmentActivity getActivityIfSafe() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && isAdded() ? activity : null;
    }

    /** The host screen when it is a BaseActivity; null otherwise. */
    /** The toolbar of the hosting activity when it is a toolbar host, else null. */
    public ToolbarHost twsToolbarAccessor() {
        FragmentActivity activity = getActivity();
        return activity instanceof ToolbarHost ? (ToolbarHost) activity : null;
    }

    /** The title layout this page gives the toolbar. */
    public int getTitleView() {
        return zenralio.app.R.layout.root_screen_title;
    }

    public BaseActivity getBaseActivity() {
        final Activity a = getActivity();
        return a instanceof BaseActivity ? (BaseActivity) a : null;
    }

    /** The read-only/read-write switch logic of the host screen; null without a BaseActivity host. */
    public zenralio.shared.activity.base.RoRwSwitchLogic2 roRwSwitchLogic() {
        final BaseActivity a = getBaseActivity();
        return a != null ? a.roRwSwitchLogic() : null;
    }

    @Override
    public View findViewById(int id) {
        View root = getView();
        return root != null ? root.findViewById(id) : null;
    }

    /** The page's view with that id; throws when the page has no view or no such view. */
    public <V extends View> V requireViewById(int id) {
        return requireView().requireViewById(id);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        return false;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        return null;
    }

    @Override
    public void storagePermissionsChanged(boolean shouldBlock) {
    }

    @Override
    public Bundle savedInstanceState() {
        return m_savedInstanceState;
    }

    // ---------------------------------------------------------------- guarded hooks

    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
    }

    /** Runs when the page is attached to its activity (before onCreate). */
    public void onAttachGuarded(android.content.Context context) {
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        try {
            onAttachGuarded(context);
        } catch (Throwable t) {
            logger().err(".onAttach failed", t);
        }
    }

    /** Runs in onCreate before onCreateGuarded (e.g. to take over the launch input). */
    public void preOnCreateGuarded(Bundle savedInstanceState) {
    }

    /** The toolbar of the activity, for pages that add tools to it; null without one. */
    public ToolbarHost accessor() {
        return twsToolbarAccessor();
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
    }

    public void onResumeGuarded() {
    }

    public void onPauseGuarded() {
    }

    /** Runs after the regular resume processing (after {@link #onResumeGuarded()}). */
    public void onPostResumeGuarded() {
    }

    /** Shows the host activity's dialog with this id. */
    public void showDialog(int id) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.showDialog(id);
        }
    }

    public void showDialog(int id, Bundle args) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.showDialog(id, args);
        }
    }

    public void onDestroyViewGuarded() {
    }

    public void onDestroyGuarded() {
    }

    public void onSaveInstanceGuarded(Bundle outState) {
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_savedInstanceState = savedInstanceState;
        if (savedInstanceState != null && savedInstanceState.getString(KEY_SUBSCRIPTION) != null) {
            m_subscriptionKey = new BaseSubscription.SubscriptionKey(savedInstanceState.getString(KEY_SUBSCRIPTION));
        }
        try {
            preOnCreateGuarded(savedInstanceState);
            onCreateGuarded(savedInstanceState);
        } catch (Throwable t) {
            logger().err(".onCreate failed", t);
        }
        m_logic.onCreate();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (Throwable t) {
            logger().err(".onCreateView failed", t);
            return null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            onViewCreatedGuarded(view, savedInstanceState);
        } catch (Throwable t) {
            logger().err(".onViewCreated failed", t);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            onResumeGuarded();
        } catch (Throwable t) {
            logger().err(".onResume failed", t);
        }
        if (m_accountChoicer != null) {
            m_accountChoicer.onResume();
        }
        m_logic.onResume();
        final Activity host = getActivity();
        if (host instanceof BaseActivity) {
            ((BaseActivity) host).onFragmentResumed(this);
        }
        try {
            onPostResumeGuarded();
        } catch (Throwable t) {
            logger().err(".onPostResume failed", t);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            onPauseGuarded();
        } catch (Throwable t) {
            logger().err(".onPause failed", t);
        }
        if (m_accountChoicer != null) {
            m_accountChoicer.onPause();
        }
        m_logic.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_logic.onStop();
    }

    @Override
    public void onDestroyView() {
        try {
            onDestroyViewGuarded();
        } catch (Throwable t) {
            logger().err(".onDestroyView failed", t);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            onDestroyGuarded();
        } catch (Throwable t) {
            logger().err(".onDestroy failed", t);
        }
        // The subscription ends with the page (removed, or its activity finishing); a
        // configuration change keeps it for the recreated page.
        m_logic.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            onViewStateRestoredGuarded(savedInstanceState);
        } catch (Throwable t) {
            logger().err(".onViewStateRestored failed", t);
        }
    }

    /** The view's saved state was restored (null: the view is new). */
    public void onViewStateRestoredGuarded(Bundle savedInstanceState) {
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_subscriptionKey != null) {
            outState.putString(KEY_SUBSCRIPTION, m_subscriptionKey.getName());
        }
        try {
            onSaveInstanceGuarded(outState);
        } catch (Throwable t) {
            logger().err(".onSaveInstanceState failed", t);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultGuarded(requestCode, resultCode, data);
    }
}
