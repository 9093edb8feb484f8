/*
 * Provides an abstract fragment base that runs its lifecycle in a fixed order and wraps subclass
 * hooks in try/catch blocks that log errors instead of rethrowing them. Most setup happens only
 * when activityStateMask().checkUnsupported() passes. That setup creates the ActivityHelper in
 * onCreate and the RoRwSwitchLogic2 in onAttach, and advances the shared FragmentStateMask. The
 * helper then receives resume, pause, stop, save, destroy and detach calls in step with the
 * fragment. A subscription is found through ServiceLocator under a cached key built from the class
 * name, the host activity's key and a counter, or else created by the subclass. onCreateView wraps
 * the subclass view in a root container, and findViewById and the watermark lookup both read from
 * that root.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import zenralio.shared.activity.base.ActivityStateMask;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.FragmentStateMask;
import zenralio.shared.activity.base.RoRwSwitchContext;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.bulletin.BulletinsMessageHandler;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;
import zenralio.shared.ui.component.VerticalEllipsisForConfig;
import zenralio.shared.util.BaseUIUtil;

import callbacks.ActivityAware;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;

import org.json.JSONException;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import app.android.ServiceLocator;

import utils.CommonUtil;
import utils.PrefixedLogger;

public abstract class SharedBaseFragment<T extends BaseSubscription>
    extends Fragment
    implements BaseActivityCallbacks, CreatorAware, RoRwSwitchContext, ActivityAware {
  /**
   * Shared by all instances and incremented before being returned, so the first value handed out
   * by getNextFragmentCounter is 1.
   */
  private static final AtomicInteger s_uniqCounter = new AtomicInteger(0);
  /**
   * Held weakly so the fragment does not keep its creating activity alive. getActivityEarly falls
   * back to it before attach, and it is cleared at the end of every onResume.
   */
  private WeakReference<Activity> m_creatorActivity = new WeakReference<>(null);
  /**
   * The prefix is loggerName() plus this instance's identity hash in hex, so log lines from two
   * fragments of the same class can be told apart.
   */
  private final Logger m_logger = new PrefixedLogger(loggerName() + "@" + Integer.toHexString(System.identityHashCode(this)));

  private T m_subscription;
  private ViewGroup m_rootView;
  protected BaseSubscription.SubscriptionKey m_subscriptionKey;
  private ActivityHelper m_logic;
  private Bundle m_savedInstanceState;
  private TextView m_watermark;
  private ToolbarHost m_toolbarAccessor;
  private AccountChooserController m_accountChooserLogic;
  private RoRwSwitchLogic2 m_roRwSwitchLogic;
  private boolean m_activated;
  /**
   * Advanced through attach, create, resume, pause, saveState, destroy and detach by the matching
   * lifecycle methods below.
   */
  private final FragmentStateMask m_states = new FragmentStateMask(this);

  /**
   * Makes onDestroyLogic run at most once; reset to false only when onCreate builds a new helper.
   */
  private boolean m_logicDestroyed;
  /**
   * Set in onStop and cleared on active resume; onPictureInPictureModeChanged reads it to pick
   * between the dismiss hook and the expand hook.
   */
  private boolean m_PiPmodeClosed;

  @Override
  public void creatorActivity(Activity activity) {
    m_creatorActivity = new WeakReference<>(activity);
  }

  public void showDialog(int id, Bundle args) {
    Activity ac = getActivity();
    if (ac != null) {
      ac.showDialog(id, args);
    }
  }

  @Override
  public FragmentStateMask states() {
    return m_states;
  }

  public Activity creatorActivity() {
    return m_creatorActivity.get();
  }

  /**
   * Null until onCreate has built m_logic, which it skips when the activity state check fails;
   * runOnUiThread depends on this.
   */
  @Override
  public FragmentActivity getActivityIfSafe() {
    return m_logic != null ? m_logic.getHostActivity() : null;
  }

  /**
   * Usable only between a successful onAttach and onDetach, because onDetachLogic nulls the field
   * again.
   */
  @Override
  public RoRwSwitchLogic2 roRwSwitchLogic() {
    if (m_roRwSwitchLogic == null) {
      throw new IllegalStateException("RoRw switch logic was not initialized");
    }
    return m_roRwSwitchLogic;
  }

  public void showDialog(int id) {
    Activity ac = getActivity();
    if (ac != null) {
      ac.showDialog(id);
    }
  }

  public static int getNextFragmentCounter() {
    return s_uniqCounter.incrementAndGet();
  }

  /**
   * A null mask counts as invalid, so attach, create, view and resume setup are all skipped.
   */
  private boolean isActivityInValidStateForInit() {
    ActivityStateMask m = activityStateMask();
    return m != null && m.checkUnsupported();
  }

  /**
   * The account chooser is torn down first. onDestroyGuarded then runs while the helper is still
   * alive, and the helper is destroyed last.
   */
  private void onDestroyLogic() {
    if (m_logicDestroyed) {
      return;
    }
    m_logicDestroyed = true;
    if (m_accountChooserLogic != null) {
      m_accountChooserLogic.onDestroy();
    }
    if (m_logic != null) {
      onDestroyGuarded();
      m_logic.onDestroy();
    }
  }

  private void onDetachLogic() {
    if (m_logic != null) {
      m_logic.onDetach();
    }
    if (m_roRwSwitchLogic != null) {
      m_roRwSwitchLogic.release();
    }
    // After this, roRwSwitchLogic() throws until the next onAttach creates a fresh instance.
    m_roRwSwitchLogic = null;
  }

  /**
   * m_activated is set only after every step, including onPostResumeGuarded, so isActivated()
   * stays false while these hooks run.
   */
  private void resumeActiveFragment() {
    onResumeGuarded();
    m_PiPmodeClosed = false;
    if (m_logic != null) {
      m_logic.onResume();
    }

    m_states.resume();

    if (m_accountChooserLogic != null) {
      m_accountChooserLogic.onResume();
    }

    // Toolbar icons are left untouched when this fragment is nested inside a bottom sheet.
    if (!(getParentFragment() instanceof BottomSheetDialogFragment)) {
      showHidePageConfigurationIcon();
      showHideFeedbackIcon();
    }

    onPostResumeGuarded();
    m_activated = true;
  }

  /**
   * Autofill is disabled on the view unless a subclass overrides supportsAutofill() to return
   * true.
   */
  private void setupImportanceForAutofill(View v) {
    if (supportsAutofill()) {
      return;
    }

    BaseUIUtil.disableAutofill(v);
  }

  /**
   * True when either this fragment or its host activity implements ConfigMenuItems and reports
   * items. requireActivity() throws if the fragment is not attached.
   */
  private boolean showPageConfigurationIcon() {
    final FragmentActivity a = requireActivity();

    return (this instanceof ConfigMenuItems && ((ConfigMenuItems) this).configItemsPresent()) ||
        (a instanceof ConfigMenuItems && ((ConfigMenuItems) a).configItemsPresent());
  }

  public ToolbarHost accessor() {
    return m_toolbarAccessor;
  }

  public int accountSelectorLayout() {
    return LayoutIds.accountSelector;
  }

  public abstract ActivityStateMask activityStateMask();

  public abstract boolean activitySupportsWideScreen();

  /**
   * Gives the parent part of this fragment's key; it is null when the early activity is not a
   * PageActivity.
   */
  public BaseSubscription.SubscriptionKey createActivitySubscriptionKey() {
    Activity ac = getActivityEarly();
    if (ac instanceof PageActivity) {
      PageActivity pa = (PageActivity) ac;
      return pa.createSubscriptionKey();
    } else {
      return null;
    }
  }

  public ActivityHelper createFragmentLogic() {
    return new ActivityHelper(this);
  }

  public RoRwSwitchLogic2 createRoRwSwitchLogic() {
    return new RoRwSwitchLogic2(this);
  }

  public abstract T createSubscription(BaseSubscription.SubscriptionKey sk, Object... creationArguments);

  /**
   * The key is computed once and cached. The counter comes from the fragment arguments first, then
   * from the activity intent extra, and stays -1 if neither has it. For example, with no arguments
   * and an intent extra of 7, the counter is 7.
   */
  @Override
  public BaseSubscription.SubscriptionKey createSubscriptionKey() {
    if (m_subscriptionKey == null) {
      final Bundle args = getArguments();
      int counter = -1;

      if (args != null) {
        counter = args.getInt("zenralio.intent.counter", -1);
      }

      Activity ac = getActivityEarly();

      if (ac == null) {
        // A missing activity is only logged. The key is still built, with counter -1 and a null
        // parent.
        logger().err(new IllegalStateException("MOBILEPLAT-8158: No activity for fragment key creation. Fragment: " + this));
      }
      if (counter == -1 && ac != null) {
        counter = ac.getIntent().getIntExtra("zenralio.intent.counter", -1);
      }

      m_subscriptionKey = createSubscriptionKeyImpl(getClass().getName(), createActivitySubscriptionKey(), counter);
    }
    return m_subscriptionKey;
  }

  /**
   * A counter of -1 is stored as Integer.MAX_VALUE. So counter 3 yields a key with counter 3, and
   * a missing counter yields one with MAX_VALUE, both at the subclass's process priority.
   */
  public BaseSubscription.SubscriptionKey createSubscriptionKeyImpl(String clsName, BaseSubscription.SubscriptionKey parentKey, int counter) {
    return counter == -1 ? new BaseSubscription.SubscriptionKey(clsName, parentKey, Integer.MAX_VALUE, subscriptionProcessPriority()) :
        new BaseSubscription.SubscriptionKey(clsName, parentKey, counter, subscriptionProcessPriority());
  }

  /**
   * Only fragments that are both TwsBottomSheetDialogFragment and BaseActivityCallbacks are asked.
   * The first non-null dialog wins, and a null or empty list yields null.
   */
  public Dialog findDialogInBottomSheetFragments(List<Fragment> fragments, int id, Bundle args, Activity ac) {
    if (!CommonUtil.isNullOrEmpty(fragments)) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof TwsBottomSheetDialogFragment && fragment instanceof BaseActivityCallbacks) {
          Dialog dialog = ((BaseActivityCallbacks) fragment).onCreateDialog(id, args, ac);

          if (dialog != null) {
            return dialog;
          }
        }
      }
    }
    return null;
  }

  /**
   * Searches only the root built by onCreateView. Before that, or after onDestroyView clears it,
   * it logs a trace and returns null.
   */
  @Override
  public View findViewById(int id) {
    if (m_rootView != null) {
      return m_rootView.findViewById(id);
    } else {
      logger().err(".findViewById Can not find view by id, m_rootView==null on " + this, new Exception("TRACE"));
      return null;
    }
  }

  /**
   * Lets callers reach an activity before attach; once onResume clears the weak reference, only
   * getActivity() remains.
   */
  public Activity getActivityEarly() {
    Activity a = getActivity();
    if (a == null) {
      return m_creatorActivity.get();
    } else {
      return a;
    }
  }

  @Override
  public Fragment getFragment() {
    return this;
  }

  /**
   * Lookup order is the cached field, then the subscription manager under createSubscriptionKey().
   * A found subscription is dropped if isSubscriptionValid() is false, and createSubscription runs
   * last. creationArguments are used only in that final creation step.
   */
  public final T getOrCreateSubscription(Object... creationArguments) {
    if (m_subscription != null) {
      return m_subscription;
    }

    m_subscription = locateSubscription();
    if (m_subscription != null && !isSubscriptionValid()) {
      m_subscription = null;
    }

    if (m_subscription == null) {
      m_subscription = createSubscription(createSubscriptionKey(), creationArguments);
    }

    return m_subscription;
  }

  @Override
  public final T getSubscription() {
    return m_subscription;
  }

  public void initAccountChooser(View root, boolean hasAccountChooser) {
    m_accountChooserLogic = new AccountChooserController(this, hasAccountChooser);
    m_accountChooserLogic.bindView(root);
  }

  public boolean isActivated() {
    return m_activated;
  }

  public boolean isActiveFragment() {
    return true;
  }

  public boolean isDestroyed() {
    return m_logicDestroyed;
  }

  public boolean isSubscriptionValid() {
    return true;
  }

  /**
   * Casts whatever the manager holds under this fragment's key to T.
   */
  public final T locateSubscription() {
    return (T) ServiceLocator.getSubscriptionManager().find(createSubscriptionKey());
  }

  public void logState(final String state) {
    ActivityHelper.log(SharedBaseFragment.this, state);
  }

  public final Logger logger() {
    return m_logger;
  }

  public abstract void notifyRootContainerIfNeeded();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    logState("onActivityCreated()");
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    logState("onAttach()");
    super.onAttach(context);
    // Attach setup runs only in a valid state. Any throwable is logged and swallowed, which can
    // leave m_roRwSwitchLogic null.
    if (isActivityInValidStateForInit()) {

      try {
        m_states.attach();
        m_roRwSwitchLogic = createRoRwSwitchLogic();
        // Without a ToolbarHost context, the accessor stays null and both toolbar icon methods do
        // nothing.
        if (context instanceof ToolbarHost) {
          m_toolbarAccessor = (ToolbarHost) context;
        }
        onAttachGuarded(context);
        logState("onAttachGuarded()");
      } catch (Throwable e) {
        logger().err(".onAttach Error in onAttachGuarded() on " + this + " : " + e, e);
      }
    }
  }

  public void onAttachGuarded(Context context){}

  @Override
  public boolean onBulletinsUpdated(BulletinsMessageHandler handler) {
    // NOP
    return false;
  }


  /**
   * The language hook runs before everything else, and preOnCreateGuarded runs before
   * super.onCreate. Failures here go to android.util.Log because the prefixed logger is not used.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    logState("onCreate()");
    LanguageUtil.onFragmentCreate(this);
    try {
      m_savedInstanceState = savedInstanceState;

      preOnCreateGuarded(savedInstanceState);
      super.onCreate(savedInstanceState);

      // In an invalid state m_logic stays null, so every later forward to the helper is skipped.
      if (isActivityInValidStateForInit()) {
        m_logic = createFragmentLogic();
        m_logicDestroyed = false;
        m_states.create();

        onCreateGuarded(savedInstanceState);
        logState("onCreateGuarded()");
      }
    } catch (Throwable e) {
      Log.e("aTws", "Error in onCreate() on " + this + " : " + e, e);
    }
  }

  /**
   * Dialog creation is delegated to sibling bottom-sheet fragments in the parent fragment manager,
   * and only while this fragment is added.
   */
  @Override
  public Dialog onCreateDialog(int id, Bundle args, Activity ac) {
    if (isAdded()) {
      return findDialogInBottomSheetFragments(getParentFragmentManager().getFragments(), id, args, ac);
    } else {
      return null;
    }
  }

  public abstract void onCreateGuarded(Bundle savedInstanceState) throws JSONException;

  /**
   * Returns an empty placeholder View when the state check fails, and null if any step throws.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logState("onCreateView()");
    try {
      if (!isActivityInValidStateForInit()) {
        logger().warning(".onCreateView activityDestroyed for " + this + "; Returning empty view!");
        return new View(requireActivity());
      }
      final View v = onCreateViewGuarded(inflater, container, savedInstanceState);

      // The wide-screen wrapper is used only on a large tablet, when this fragment opts out of
      // wide screen and the activity supports it. The wrapper's placeholder content view is
      // swapped for v, keeping its layout params.
      if (BaseUIUtil.isLargeTablet(getContext()) && !supportsWideScreen() && activitySupportsWideScreen()) {
        final ViewGroup rootLayout = (ViewGroup) inflater.inflate(LayoutIds.wideScreenLayout, container, false);
        // cache layout params of content
        final ViewGroup rootContainer = rootLayout.findViewById(ViewIds.contentContainer);
        final View rootContentView = rootLayout.findViewById(ViewIds.contentView);
        final ViewGroup.LayoutParams params = rootContentView.getLayoutParams();
        // move fragment in this container and pass cached layout params of content view
        rootContainer.removeView(rootContentView);
        rootContainer.addView(v, params);
        m_rootView = rootLayout;
      } else {
        final FrameLayout rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));

        // A View may have only one parent, and addView throws IllegalStateException otherwise, so
        // v is first removed from any existing parent.
        final ViewParent viewParent = v.getParent();
        if (viewParent != null) {
          final ViewGroup parent = (ViewGroup) viewParent;
          parent.removeView(v);
        }
        m_rootView = rootLayout;
        rootLayout.addView(v);
      }

      // Searched in the whole root, so the watermark may come from the wrapper layout or from v.
      // When it is absent, setWatermark logs a warning.
      m_watermark = m_rootView.findViewById(ViewIds.watermark);
      setWatermark();

      return m_rootView;
    } catch (Throwable e) {
      logger().err(".onCreateView Error in onCreateView() on " + this + " : " + e, e);
      return null;
    }
  }

  public abstract View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      throws ParseException, JSONException;

  @Override
  public void onDestroy() {
    logState("onDestroy()");
    // Logic teardown runs before super.onDestroy, and the state mask is marked destroyed only
    // afterwards.
    onDestroyLogic();

    super.onDestroy();
    m_states.destroy();
  }

  public void onDestroyGuarded(){}

  @Override
  public void onDestroyView() {
    logState("onDestroyView()");

    super.onDestroyView();

    try {
      onDestroyViewGuarded();
    } catch (Throwable e) {
      logger().err("Error in onDestroyView() on " + this + " : " + e, e);
    }
  }

  /**
   * Clearing the root makes findViewById return null once the view is gone. An override that skips
   * super keeps the stale root.
   */
  public void onDestroyViewGuarded() {
    m_rootView = null;
  }

  @Override
  public void onDetach() {
    logState("onDetach()");

    // The helper is detached and the switch logic released before super.onDetach; the state mask
    // is updated last.
    onDetachLogic();
    m_toolbarAccessor = null;
    super.onDetach();
    m_states.detach();
  }

  @Override
  public final void onPause() {
    logState("onPause()");
    // super.onPause runs before the guarded work, the reverse of onResume, where the subclass hook
    // runs inside resumeActiveFragment after super.
    super.onPause();
    try {
      onPauseGuarded();
    } catch (Throwable e) {
      logger().err(".onPause Error in onPauseGuarded() on " + this + " : " + e, e);
    }
  }

  /**
   * Marks the fragment inactive only after the state mask, account chooser and helper have all
   * paused.
   */
  public void onPauseGuarded() {
    m_states.pause();

    if (m_accountChooserLogic != null) {
      m_accountChooserLogic.onPause();
    }
    if (m_logic != null) {
      m_logic.onPause();
    }

    m_activated = false;
  }

  /**
   * Entering PiP does nothing. On leaving PiP, an onStop since the last active resume selects the
   * dismiss hook, and otherwise the expand hook runs. For example, closing the PiP window stops
   * the fragment first, which sets the flag, so dismiss runs.
   */
  @Override
  public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    if (m_PiPmodeClosed && !isInPictureInPictureMode) {
      onPipModeCloseWithDismiss();
    }
    if (!m_PiPmodeClosed && !isInPictureInPictureMode) {
      onPipModeCloseWithExpand();
    }
  }

  public void onPipModeCloseWithDismiss() {
  }

  public void onPipModeCloseWithExpand() {
  }

  /**
   * Note that unlike {@link #onResumeGuarded()} it is called after regular onResume processing
   */
  public void onPostResumeGuarded() {
  }

  @Override
  public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
    return false;
  }

  @Override
  public final void onResume() {
    logState("onResume()");
    try {
      // Language handling runs before super.onResume, mirroring onCreate.
      LanguageUtil.onFragmentResume(SharedBaseFragment.this);
      super.onResume();
      if (isActivityInValidStateForInit()) {
        // resumeActiveFragment runs only for active fragments, but notifyRootContainerIfNeeded
        // runs for every fragment in a valid state.
        if (isActiveFragment()) {
          resumeActiveFragment();
        }
        notifyRootContainerIfNeeded();
      } else {
        FragmentActivity a = getActivity();
        // The warning is suppressed while the host PageActivity is collapsing.
        if (!(a instanceof PageActivity) || !((PageActivity) a).isCollapsing()) {
          logger().warning(".onResume: not allowed to show: " + this);
        }
      }
    } catch (Throwable e) {
      logger().err(".onResume Error in onResume() on " + this + " : " + e, e);
    }
    // Runs even after an error, so from the first resume on, getActivityEarly can only return
    // getActivity().
    m_creatorActivity.clear();
  }

  public void onResumeGuarded() {}

  public void onSaveInstanceGuarded(final Bundle outState) {
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    logState("onSaveInstanceState()");
    try {
      // Subclass and helper state are written into outState before super.onSaveInstanceState runs.
      saveInstanceStateInt(outState);
      super.onSaveInstanceState(outState);
    } catch (Throwable e) {
      logger().err("Error in onSaveInstanceState() on " + this + " : " + e, e);
    }
  }

  @Override
  public void onStart() {
    logState("onStart()");
    super.onStart();
  }

  @Override
  public void onStop() {
    logState("onStop()");
    super.onStop();
    if (m_logic != null) {
      m_logic.onStop();
    }
    // Records the stop so the next PiP exit is treated as a dismiss unless an active resume comes
    // first.
    m_PiPmodeClosed = true;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    logState("onViewCreated()");
    try {
      super.onViewCreated(view, savedInstanceState);
      if (isActivityInValidStateForInit()) {
        // Autofill is configured on the view before the subclass hook sees it.
        setupImportanceForAutofill(view);
        onViewCreatedGuarded(view, savedInstanceState);
      } else {
        logger().warning(".onViewCreated: activityDestroyed for " + this);
      }
    } catch (Throwable e) {
      logger().err(".onViewCreated Error in onViewCreated() on " + this + " : " + e, e);
    }
  }

  public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
  }

  @Override
  public void onViewStateRestored(final Bundle savedInstanceState) {
    logState("onViewStateRestored()");
    try {
      super.onViewStateRestored(savedInstanceState);
      // This check looks at the activity's isDestroyed(), not at the activity state mask used by
      // the other callbacks.
      if (!getActivity().isDestroyed()) {
        onViewStateRestoredGuarded(savedInstanceState);
      } else {
        logger().warning(".onViewStateRestored: activityDestroyed for " + this);
      }
    } catch (Throwable e) {
      logger().err(".onViewStateRestored Error in onViewStateRestored() on " + this + " : " + e, e);
    }
  }

  public void onViewStateRestoredGuarded(final Bundle savedInstanceState) {
  }

  public void preOnCreateGuarded(Bundle savedInstanceState) {
  }

  @Override
  public boolean requireCreatorActivity() {
    return true;
  }

  public View requireViewById(int id) {
    // Throws NullPointerException when there is no root view, and IllegalArgumentException from
    // View.requireViewById when the id is absent.
    return Objects.requireNonNull(m_rootView).requireViewById(id);
  }

  public ViewGroup rootView() {
    return m_rootView;
  }

  /**
   * Returns false and drops the action when there is no helper or no host activity.
   */
  public final boolean runOnUiThread(Runnable action) {
    Activity a = getActivityIfSafe();
    if (a != null) {
      a.runOnUiThread(action);
      return true;
    } else {
      return false;
    }
  }

  public void saveInstanceStateInt(final Bundle outState) {
    // Saves in this order: subclass hook, then helper, then state mask.
    onSaveInstanceGuarded(outState);

    if (m_logic != null) {
      m_logic.onSaveInstanceState();
    }

    m_states.saveState();
  }

  @Override
  public Bundle savedInstanceState() {
    return m_savedInstanceState;
  }

  public final void setSubscription(T subscription) {
    this.m_subscription = subscription;
  }

  public void setWatermark() {
    if (m_watermark == null) {
      logger().warning(".setWatermark Watermark view is not found");
    } else {
      BaseUIUtil.setCompanyName(m_watermark);
    }
  }

  public void showHideFeedbackIcon() {
    // Under the impact feature flag, the feedback icon is left as it is.
    if (control.FeatureFlags.isImpact()) {
      return;
    }

    Activity a = getActivityEarly();

    // Shown only if allowFeedback() is true and the early activity is a PageActivity that asks for
    // the button.
    final boolean showIcon = allowFeedback() && a instanceof PageActivity && ((PageActivity) a).showFeedbackButton();

    ToolbarHost toolbar = accessor();

    if (toolbar != null) {
      List<View> viewsToShow = toolbar.findViewInToolbar("feedback");
      for (View iconView : viewsToShow) {
        BaseUIUtil.setVisibleOrGone(iconView, showIcon);
      }

      // Listeners are attached only when shown, and only when a toolbar exists.
      if (showIcon) {
        ((PageActivity) a).setupFeedbackListeners();
      }
    }
  }

  public void showHidePageConfigurationIcon() {
    final ToolbarHost accessor = accessor();

    // Only ConfigMenuItems fragments with a toolbar touch the icon; every matching toolbar view
    // gets the same visibility.
    if (this instanceof ConfigMenuItems && accessor != null) {
      final List<View> iconViews = accessor.findViewInToolbar(ViewIds.pageConfigIcon);
      final boolean showIcon = showPageConfigurationIcon();
      for (final View iconView : iconViews) {
        VerticalEllipsisForConfig.showHidePageConfigurationIcon(showIcon, iconView);
      }
    }
  }

  @Override
  public void storagePermissionsChanged(boolean requestPermissions) {
    // Forwards to each direct child that implements BaseActivityCallbacks; deeper descendants are
    // reached only if a child forwards in turn.
    for (Fragment f : getChildFragmentManager().getFragments()) {
      if (f instanceof BaseActivityCallbacks) {
        ((BaseActivityCallbacks) f).storagePermissionsChanged(requestPermissions);
      }
    }
  }

  /**
   * Default priority passed into every subscription key this fragment builds.
   */
  public BaseSubscription.ProcessPriority subscriptionProcessPriority() {
    return BaseSubscription.ProcessPriority.NORMAL;
  }

  public boolean supportsAutofill() {
    return false;
  }

  /**
   * Returning false lets onCreateView use the wide-screen wrapper on large tablets.
   */
  public boolean supportsWideScreen() {
    return true;
  }
}
