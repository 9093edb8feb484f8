package zenralio.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.ErrorInfo;

/**
 * Subscription that drives its bound activity: it keeps the screen's pending states (hourglass,
 * dialogs, messages) and shows them again on the activity bound after a recreation.
 */
public class ActivityBaseHolder extends BaseSubscription {

    /** What the user entered on screens before the login (the PIN of a contact-us request). */
    public static class BeforeLoginFields {
        private volatile String m_pin;

        public String getPin() {
            return m_pin;
        }

        public void setPin(String pin) {
            m_pin = pin;
        }
    }

    public final BeforeLoginFields m_beforeLoginFields = new BeforeLoginFields();

    public BeforeLoginFields getBeforeLoginFields() {
        return m_beforeLoginFields;
    }
  private static final String TAG = "ActivityBaseHolder";
  private static Handler s_mainHandler;

  /** The main-thread handler, made on first use. */
  private static synchronized Handler mainHandler() {
    if (s_mainHandler == null) {
      s_mainHandler = new Handler(Looper.getMainLooper());
    }
    return s_mainHandler;
  }

  private final List<HourglassState> m_hourglasses = new ArrayList<>();
  private final List<BaseOpenState> m_openStates = new ArrayList<>();
  // Dialog states waiting to be shown (setShown(false) or isPending()) or shown; updateState()
  // picks the next current state from them.
  private final List<DialogState> m_states = new ArrayList<>();
  /** Subscribes the holder again (what the retry of a failed request runs). */
  protected final Runnable refreshTask = this::resubscribe;

  /** Runs the task on the main thread. */
  public void runOnMainThread(Runnable task) {
    zenralio.shared.app.BaseTwsPlatform.runOnMainThread(task);
  }

  private static final ExecutorService s_background = Executors.newSingleThreadExecutor(r -> {
    final Thread t = new Thread(r, "ActivityBaseHolder");
    t.setDaemon(true);
    return t;
  });
  private static volatile ErrorInfo s_errorInfo;

  private DialogState m_dialogState;
  private Dialog m_progressDialog;
  private BaseFlagState m_state;
  private HourglassState m_progress;
  private SubscribableActivityState m_childState;

  /** Leaves the current state (e.g. when a message that has no own follow-up is closed). */
  public final Runnable dismissRunnable = () -> {
    final DialogState current = m_dialogState;
    if (current != null) {
      removeState(current);
    } else {
      updateState();
    }
  };

  public ActivityBaseHolder(SubscriptionKey key) {
    super(key);
  }

  public ActivityBaseHolder(SubscriptionKey key, boolean register) {
    super(key, register);
  }

  /** Holder of an activity screen, keyed by the activity's class; bound when the screen resumes. */
  public ActivityBaseHolder(Activity activity) {
    super(new SubscriptionKey(activity.getClass().getName()));
  }

  // ---------------------------------------------------------------- host lifecycle
  // Told by the screen's lifecycle logic (ActivityHelper) about its fragment screen.

  public void onHostCreated(zenralio.activity.base.BaseActivityCallbacks callbacks) {
  }

  /** Subscribes (true) or unsubscribes (false), e.g. around a change of what is subscribed to. */
  public void setSubscribed(boolean subscribed) {
    if (subscribed) {
      subscribe();
    } else {
      unsubscribe();
    }
  }

  /** A fragment screen was bound (see onFragmentAttached). */
  public void onHostAttached(zenralio.activity.base.BaseActivityCallbacks host) {
  }

  @Override
  public void onFragmentAttached(zenralio.activity.base.BaseActivityCallbacks callbacks) {
    super.onFragmentAttached(callbacks);
    onHostAttached(callbacks);
  }

  /** The bound fragment screen (null when none); subclasses narrow the type. */
  public zenralio.activity.base.BaseActivityCallbacks fragment() {
    return getFragment();
  }

  /** The widget (fragment) that shows this subscription, or null. */
  public zenralio.activity.base.BaseActivityCallbacks widgetAspect() {
    return fragment();
  }

  /** Binds the fragment screen, or with null lets the bound one go. */
  public void setFragment(zenralio.activity.base.BaseActivityCallbacks fragment) {
    if (fragment == null) {
      unbind();
    } else {
      bind(fragment);
    }
  }

  /** The data of the screen is wanted (the holder subscribed): request it. */
  public void onLoad() {
  }

  /** The data is no longer wanted (the holder unsubscribed). */
  public void onUnload() {
  }

  @Override
  public void onSubscribe() {
    super.onSubscribe();
    onLoad();
    onStartSubscriptions();
    releaseRecords();
    if (isSubscriptionAvailable()) {
      subscribeFeed();
    }
  }

  /** The holder's feed may run now (e.g. the feature is allowed for the session). */
  public boolean isSubscriptionAvailable() {
    return true;
  }

  /** Starts the holder's own data feed; called on subscribe when the subscription is available. */
  public void subscribeFeed() {
  }

  /** Stops the holder's own data feed; called on unsubscribe. */
  public void unsubscribeFeed() {
  }

  /** The screen shows its empty status (no data to show). */
  public boolean isEmptyStatusShown() {
    return false;
  }

  /** Starts the market-data updates of the holder's records (on subscribe). */
  public void releaseRecords() {
  }

  /** Stops the updates of the holder's records, keeping their data (on unsubscribe). */
  public void retainRecords() {
  }

  /** The holder's subscriptions start (it subscribed): request what the screen needs. */
  public void onStartSubscriptions() {
  }

  @Override
  public void onUnsubscribe() {
    retainRecords();
    unsubscribeFeed();
    onUnload();
    onStopSubscriptions();
    super.onUnsubscribe();
  }

  /** The holder's subscriptions stop (it unsubscribed): cancel what is still awaited. */
  public void onStopSubscriptions() {
  }

  public void onHostDestroyed(zenralio.activity.base.BaseActivityCallbacks callbacks) {
  }

  public void onHostStarted() {
  }

  public void onHostResumed(Activity activity) {
    m_hostResumed = true;
    onResume();
  }

  public void onHostPaused(Activity activity) {
    m_hostResumed = false;
    onPause();
  }

  private boolean m_hostResumed;

  /**
   * The host screen resumed: the holder's onHostResumed, then its onResume when that hook did not
   * reach this class's (a subclass that overrides it without calling super still gets onResume).
   */
  public final void hostResumed(Activity activity) {
    onHostResumed(activity);
    if (!m_hostResumed) {
      m_hostResumed = true;
      onResume();
    }
  }

  /** The host screen paused: onHostPaused, then onPause when that hook did not reach this class's. */
  public final void hostPaused(Activity activity) {
    onHostPaused(activity);
    if (m_hostResumed) {
      m_hostResumed = false;
      onPause();
    }
  }

  /** Whether the host screen is resumed (between onHostResumed and onHostPaused). */
  public boolean isResumed() {
    return m_hostResumed;
  }

  /** Called when the host screen resumes. */
  public void onResume() {
  }

  /** Called when the host screen pauses. */
  public void onPause() {
  }

  public void onHostStopped() {
  }

  /** Asks for the dividends of the holder's contract (holders of a dividends screen). */
  public void subscribeDividends() {
  }

  /** Forgets the dividends received so far. */
  public void clearDividends() {
  }

  /** The host screen became visible (resumed: true) or was hidden (stopped: false). */
  public void onVisibilityChanged(boolean visible) {
  }

  @Override
  public void onActivityAttached(Activity activity) {
    super.onActivityAttached(activity);
    // Replay the pending states on the new activity.
    if (!m_hourglasses.isEmpty()) {
      showProgress(activity);
    }
    for (BaseOpenState open : new ArrayList<>(m_openStates)) {
      open.tryRun();
    }
    final BaseFlagState current = m_state;
    if (current != null && !current.isDone() && !(current instanceof DialogState)) {
      current.activate();
    }
    final DialogState state = m_dialogState;
    if (state != null) {
      if (state.keepsVisible()) {
        state.show(activity);
      } else {
        m_dialogState = null;
        state.onExit();
      }
    }
    if (m_dialogState == null) {
      updateState();
    }
  }

  @Override
  public void onActivityDetached(Activity activity) {
    dismissProgress();
    final DialogState state = m_dialogState;
    if (state != null) {
      state.hideDialog();
    }
    super.onActivityDetached(activity);
  }

  // ---------------------------------------------------------------- helpers

  public void runOnUiThread(Runnable r) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      r.run();
    } else {
      mainHandler().post(r);
    }
  }

  public void runInUiThread(Runnable r) {
    runOnUiThread(r);
  }

  public void runOnUi(Runnable r) {
    runOnUiThread(r);
  }

  public void postOnUi(Runnable r) {
    mainHandler().post(r);
  }

  public void postToUiThread(Runnable r) {
    mainHandler().post(r);
  }

  /** Runs work off the UI thread (one background thread shared by the holders). */
  public void runInBackground(Runnable r) {
    s_background.execute(r);
  }

  /** The last error the app reported to the user, for the error dialogs. */
  public static ErrorInfo getErrorInfo() {
    return s_errorInfo;
  }

  public static void setErrorInfo(ErrorInfo info) {
    s_errorInfo = info;
  }

  // ---------------------------------------------------------------- current state

  /** The holder's current state; it is activated now and again on each new activity binding. */
  public BaseFlagState flagState() {
    return m_state;
  }

  /** Binds the activity screen (BaseActivity binds through bind(Activity)); subclasses narrow which screens they take. */
  public void attachTo(Activity activity) {
    super.bind(activity);
  }

  @Override
  public void bind(Activity activity) {
    attachTo(activity);
  }

  /** Makes the state the current one without activating it; a replaced state is reset. */
  private void takeState(BaseFlagState state) {
    final BaseFlagState old = m_state;
    m_state = state;
    if (state instanceof DialogState) {
      ((DialogState) state).m_left = false;
    }
    if (old != null && old != state) {
      old.reset();
    }
  }

  public void setState(BaseFlagState state) {
    if (m_state == state) {
      return;
    }
    final BaseFlagState old = m_state;
    m_state = state;
    if (state instanceof DialogState) {
      ((DialogState) state).m_left = false;
    }
    if (old != null) {
      old.reset();
    }
    if (state != null && activity() != null) {
      state.activate();
    }
  }

  public void showState(BaseFlagState state) {
    setState(state);
  }

  /** A child screen state that follows this holder's subscribe/unsubscribe. */
  public void setChildState(SubscribableActivityState state) {
    if (m_childState != null && m_childState != state) {
      m_childState.stop();
    }
    m_childState = state;
    if (state != null && isSubscribed()) {
      state.start();
    }
  }

  public SubscribableActivityState getChildState() {
    return m_childState;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (m_childState != null) {
      m_childState.start();
    }
  }

  @Override
  public void onStop() {
    if (m_childState != null) {
      m_childState.stop();
    }
    super.onStop();
  }

  private String m_pendingMessage;

  /** A message the screen keeps to tell later (e.g. after a transmit); null drops it. */
  public void setPendingMessage(String message) {
    m_pendingMessage = message;
  }

  public String getPendingMessage() {
    return m_pendingMessage;
  }

  /** Shows a message dialog on the bound screen. */
  public void displayMessage(String message) {
    new MessageDialogHost().showMessage(message);
  }

  /** The default hourglass of the holder. */
  public void startProgress() {
    if (m_progress == null) {
      m_progress = new HourglassState(false);
    }
    startHourglass(m_progress);
  }

  public void hideProgress() {
    if (m_progress != null) {
      finishHourglass(m_progress);
    }
  }

  public void clearProgress() {
    hideProgress();
  }

  /** Shows or hides the hourglass of the state as it is active or not. */
  public void updateHourglass(HourglassState state) {
    if (state.isActive()) {
      startHourglass(state);
    } else {
      finishHourglass(state);
    }
  }

  // ---------------------------------------------------------------- hourglass

  public boolean hourglassShown() {
    return !m_hourglasses.isEmpty();
  }

  /** The hourglass shown last, or null when none is shown. */
  public HourglassState getHourglass() {
    return m_hourglasses.isEmpty() ? null : m_hourglasses.get(m_hourglasses.size() - 1);
  }

  /** The subscription is subscribed (its screen is there). */
  public boolean isSubscriptionActive() {
    return isSubscribed();
  }

  public void startHourglass(HourglassState state) {
    runOnUiThread(() -> {
      // The started hourglass becomes the one current state.
      makeCurrent(state);
      if (!m_hourglasses.contains(state)) {
        m_hourglasses.add(state);
      }
      final Activity a = activity();
      if (a != null) {
        showProgress(a);
        state.onShown();
      }
    });
  }

  /** Ends the hourglass (see finishHourglass); null (an order's cancel went through) ends every one shown. */
  public void hideHourglass(HourglassState state) {
    if (state == null) {
      new ArrayList<>(m_hourglasses).forEach(this::finishHourglass);
      return;
    }
    finishHourglass(state);
  }

  /** The state is done: it leaves the holder (an hourglass ends, a dialog closes). */
  public void finishState(DialogState state) {
    removeState(state);
  }

  public void finishHourglass(HourglassState state) {
    runOnUiThread(() -> {
      state.cancelTimeout();
      m_hourglasses.remove(state);
      if (m_hourglasses.isEmpty()) {
        dismissProgress();
      }
      if (m_dialogState == state) {
        m_dialogState = null;
        state.onExit();
        updateState();
      }
    });
  }

  private void showProgress(Activity activity) {
    if (m_progressDialog != null && m_progressDialog.isShowing()) {
      return;
    }
    if (activity.isFinishing()) {
      return;
    }
    final ProgressDialog dialog = new ProgressDialog(activity);
    dialog.setIndeterminate(true);
    dialog.setCancelable(true);
    dialog.setOnCancelListener(d -> {
      for (HourglassState s : new ArrayList<>(m_hourglasses)) {
        if (s.m_cancelable) {
          s.cancel();
        }
      }
      final Activity a = activity();
      if (!m_hourglasses.isEmpty() && a != null) {
        showProgress(a);
      }
    });
    m_progressDialog = dialog;
    try {
      dialog.show();
    } catch (RuntimeException e) {
      Log.w(TAG, "progress not shown: " + e);
    }
  }

  /**
   * Opens url with its title from this holder's activity in the browser of the type; the app has no
   * browser of its own, so the system's shows the page. Nothing opens without an activity or url.
   */
  public void openBrowser(String url, ssoserver.BrowserType type, String title, boolean option, Object... options) {
    webNavigator().open(url, null, title);
  }

  /** Opens web pages (e.g. the contact page) for this holder's activity. */
  public WebNavigator webNavigator() {
    return new WebNavigator(this);
  }

  public void dismissProgress() {
    final Dialog d = m_progressDialog;
    m_progressDialog = null;
    if (d != null) {
      try {
        d.dismiss();
      } catch (RuntimeException e) {
        Log.w(TAG, "progress not dismissed: " + e);
      }
    }
  }

  // ---------------------------------------------------------------- dialogs

  public DialogState dialogState() {
    return m_dialogState;
  }

  public DialogState currentState() {
    return m_dialogState;
  }

  public DialogState getCurrentDialog() {
    return m_dialogState;
  }

  public void dismissDialogState(DialogState state) {
    clearDialogState(state);
  }

  /** Shows the kept dialog state again on the bound activity. */
  public void showPendingDialogs() {
    final DialogState state = m_dialogState;
    final Activity a = activity();
    if (state != null && a != null) {
      runOnUiThread(() -> state.show(a));
    }
  }

  public void showDialogState(DialogState state) {
    runOnUiThread(() -> {
      makeCurrent(state);
      final Activity a = activity();
      if (a != null) {
        state.show(a);
      }
    });
  }

  /**
   * Makes the state the holder's one current state. The state it replaces leaves: its dialog is
   * hidden, a replaced hourglass ends; a replaced state that is still pending is shown again by a
   * later updateState().
   */
  private void makeCurrent(DialogState state) {
    final DialogState old = m_dialogState;
    if (old == state) {
      return;
    }
    if (!(state instanceof HourglassState) && !m_states.contains(state)) {
      m_states.add(state);
    }
    m_dialogState = state;
    state.m_left = false;
    if (old != null) {
      old.hideDialog();
      if (old instanceof HourglassState) {
        final HourglassState hourglass = (HourglassState) old;
        hourglass.cancelTimeout();
        m_hourglasses.remove(hourglass);
        if (m_hourglasses.isEmpty()) {
          dismissProgress();
        }
      }
      old.onExit();
    }
    state.onEnter();
  }

  public void clearDialogState(DialogState state) {
    runOnUiThread(() -> {
      state.hideDialog();
      if (m_dialogState == state) {
        m_dialogState = null;
        state.onExit();
        state.reset();
        if (!state.isPending()) {
          m_states.remove(state);
        }
        updateState();
      }
    });
  }

  /**
   * Takes the state out of the holder: an hourglass ends, a dialog is closed, and the next waiting
   * state (if any) becomes current.
   */
  public void removeState(DialogState state) {
    runOnUiThread(() -> {
      state.m_wantsShow = false;
      if (state instanceof HourglassState) {
        ((HourglassState) state).cancelTimeout();
        m_hourglasses.remove(state);
        if (m_hourglasses.isEmpty()) {
          dismissProgress();
        }
      }
      state.hideDialog();
      state.reset();
      m_states.remove(state);
      if (m_dialogState == state) {
        m_dialogState = null;
        state.onExit();
        updateState();
      }
    });
  }

  /**
   * Recomputes the current state: a state marked to be shown again (setShown(false)) is shown
   * first; with no current state, the first pending one (isPending()) is shown.
   */
  public void updateState() {
    runOnUiThread(() -> {
      DialogState next = null;
      for (DialogState s : m_states) {
        if (s.m_wantsShow) {
          next = s;
          break;
        }
      }
      if (next == null && m_dialogState == null) {
        for (DialogState s : m_states) {
          if (s.isPending()) {
            next = s;
            break;
          }
        }
      }
      if (next == null) {
        return;
      }
      next.m_wantsShow = false;
      if (next == m_dialogState && next.m_dialog != null && next.m_dialog.isShowing()) {
        return;
      }
      handleDialogState(next);
    });
  }

  /** updateState() chose the state as the next current one: make it current and show it. */
  public void handleDialogState(DialogState state) {
    showDialogState(state);
  }

  // ---------------------------------------------------------------- nested states

  /**
   * A state of the holder's screen (hourglass, dialog, pending open, exit...): activate() shows it
   * on the bound activity; it is activated again on each new binding until isDone().
   */
  public class BaseFlagState {
    public final boolean flag;

    public BaseFlagState(boolean flag) {
      this.flag = flag;
    }

    public BaseFlagState() {
      this(false);
    }

    public void activate() {
    }

    public boolean isDone() {
      return false;
    }

    public void reset() {
    }

    /**
     * The state's outcome is ready: it becomes the holder's current state and acts on the bound
     * activity now, even when it was current already.
     */
    public void finish() {
      runOnUiThread(() -> {
        takeState(this);
        if (activity() != null) {
          activate();
        }
      });
    }

    public ActivityBaseHolder owner() {
      return ActivityBaseHolder.this;
    }
  }

  /**
   * Background work shown with an hourglass (progress) on the bound activity. start() shows the
   * hourglass and runs doWork(); the work ends with finishHourglass(this). An optional timeout
   * runs when the work takes too long.
   */
  public class HourglassState extends DialogState {
    final boolean m_cancelable;
    private Runnable m_onTimeout;
    private long m_timeoutMs = 30000;
    private boolean m_cancelled;
    private String m_message;
    private final List<Runnable> m_onCancel = new ArrayList<>();
    private final Runnable m_timeoutRunner = () -> {
      final Runnable r = m_onTimeout;
      finishHourglass(HourglassState.this);
      if (r != null) {
        r.run();
      }
    };

    public HourglassState(boolean cancelable) {
      super(cancelable);
      m_cancelable = cancelable;
    }

    @Override
    public void activate() {
      if (!isActive()) {
        start();
      }
    }

    @Override
    public boolean isDone() {
      return !isActive();
    }

    public HourglassState(boolean cancelable, Runnable onTimeout) {
      this(cancelable);
      m_onTimeout = onTimeout;
    }

    public void setOnTimeout(Runnable onTimeout) {
      m_onTimeout = onTimeout;
    }

    public void setTimeout(long timeoutMs) {
      m_timeoutMs = timeoutMs;
    }

    public void start() {
      m_cancelled = false;
      startHourglass(this);
      if (m_onTimeout != null) {
        mainHandler().postDelayed(m_timeoutRunner, m_timeoutMs);
      }
      doWork();
    }

    public void finish() {
      finishHourglass(this);
    }

    public void show() {
      start();
    }

    public void stop() {
      finish();
    }

    public void close() {
      finish();
    }

    public void dismiss() {
      finish();
    }

    public boolean isActive() {
      return m_hourglasses.contains(this);
    }

    public void setMessage(String message) {
      m_message = message;
      final Dialog d = m_progressDialog;
      if (d instanceof ProgressDialog && message != null) {
        ((ProgressDialog) d).setMessage(message);
      }
    }

    public String message() {
      return m_message;
    }

    void cancelTimeout() {
      mainHandler().removeCallbacks(m_timeoutRunner);
    }

    public void cancel() {
      m_cancelled = true;
      finishHourglass(this);
      final List<Runnable> onCancel = new ArrayList<>(m_onCancel);
      m_onCancel.clear();
      for (Runnable r : onCancel) {
        r.run();
      }
      onCancelled();
    }

    /** Work to run if the user cancels this hourglass. */
    public void enqueue(Runnable r) {
      m_onCancel.add(r);
    }

    public boolean isCancelled() {
      return m_cancelled;
    }

    public void doWork() {
    }

    public void onCancelled() {
    }

    public ActivityBaseHolder holder() {
      return ActivityBaseHolder.this;
    }
  }

  /** Dialog that the holder keeps shown on whichever activity is bound. */
  public class DialogState extends BaseFlagState implements DialogInterface.OnDismissListener {
    private Dialog m_dialog;
    private Activity m_createActivity;
    // Shown at least once since the last setShown(false): a new dialog is then a recreated one.
    private boolean m_shown;
    private boolean m_recreated;
    boolean m_wantsShow;
    private boolean m_left;

    public DialogState() {
      super(false);
    }

    public DialogState(boolean flag) {
      super(flag);
    }

    @Override
    public void activate() {
      show();
    }

    /** Builds the dialog for the activity; null shows nothing. */
    public Dialog createDialog(Activity activity) {
      return null;
    }

    /** Builds the dialog for the bound activity (by default createDialog(activity)). */
    public Dialog createDialog() {
      final Activity a = m_createActivity != null ? m_createActivity : activity();
      return a == null ? null : createDialog(a);
    }

    /** The shown dialog, or null. */
    public Dialog getDialog() {
      return m_dialog;
    }

    /** Closes the shown dialog; the state stays (a later updateState() may show it again). */
    public void dismissDialog() {
      hideDialog();
    }

    /**
     * false marks the state to be shown anew by the next updateState(), as a first showing (not
     * recreated); true marks it as shown.
     */
    public void setShown(boolean shown) {
      m_shown = shown;
      m_wantsShow = !shown;
      if (!shown && !m_states.contains(this)) {
        m_states.add(this);
      }
    }

    /** True while the dialog is built again for a state that was already shown (a new activity). */
    public boolean isRecreated() {
      return m_recreated;
    }

    /** True while the state waits to be shown by updateState(). */
    public boolean isPending() {
      return false;
    }

    /** Id of the state's dialog. */
    public int getDialogId() {
      return 0;
    }

    /** True drops the state when it builds no dialog. */
    boolean dropsWithoutDialog() {
      return false;
    }

    /** Called when the state becomes the holder's current dialog state. */
    public void onEnter() {
    }

    /** Called when the state stops being the current one. */
    public void onExit() {
      leave();
    }

    /** Called when the state is left (replaced, cleared or removed). */
    public void onLeave() {
    }

    /** Left by a replacing or clearing state. */
    @Override
    public void reset() {
      leave();
    }

    private void leave() {
      if (!m_left) {
        m_left = true;
        onLeave();
      }
    }

    /** True while the state wants to be shown. */
    public boolean shouldShow() {
      return true;
    }

    /** Called each time the state is shown on a (new) activity. */
    public void onActivate() {
    }

    /** Makes this the holder's current dialog state and shows it. */
    public void onRefresh() {
      show();
    }

    /** True keeps the state across a new activity binding. */
    public boolean keepsVisible() {
      return true;
    }

    public boolean isShown() {
      return m_dialogState == this;
    }

    public void show() {
      showDialogState(this);
    }

    public void refresh() {
      onRefresh();
      if (isShown()) {
        hideDialog();
        final Activity a = activity();
        if (a != null) {
          show(a);
        }
      }
    }

    void show(Activity activity) {
      onActivate();
      if (m_dialog != null && m_dialog.isShowing()) {
        return;
      }
      m_recreated = m_shown;
      m_createActivity = activity;
      final Dialog d;
      try {
        d = createDialog();
      } finally {
        m_createActivity = null;
      }
      m_shown = true;
      m_wantsShow = false;
      if (d != null) {
        m_dialog = d;
        d.setOnDismissListener(this);
        d.show();
        onShown();
      } else if (dropsWithoutDialog()) {
        clearDialogState(this);
      } else {
        onShown();
      }
    }

    /** Called when the state was shown on the bound activity. */
    public void onShown() {
    }

    /** Leaves the state (see dismiss()). */
    public void close() {
      dismiss();
    }

    void hideDialog() {
      final Dialog d = m_dialog;
      m_dialog = null;
      if (d != null) {
        d.setOnDismissListener(null);
        d.dismiss();
      }
    }

    public void dismiss() {
      clearDialogState(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      if (m_dialog == dialog) {
        m_dialog = null;
        clearDialogState(this);
      }
    }

    public ActivityBaseHolder holder() {
      return ActivityBaseHolder.this;
    }
  }

  /**
   * Hourglass of a task (that the user may cancel if cancelable): start() runs perform(); once the
   * state is shown on an activity, onFinished() reports the outcome there.
   */
  public class ActionState extends HourglassState {
    public ActionState(boolean cancelable) {
      super(cancelable);
    }

    /** The task itself. */
    public void perform() {
    }

    /** Reports the task on the bound activity. */
    public void onFinished() {
    }

    private boolean m_performed;

    @Override
    public void start() {
      m_performed = false;
      super.start();
    }

    @Override
    public void doWork() {
      m_performed = false;
      perform();
      runOnUiThread(() -> {
        m_performed = true;
        if (activity() != null) {
          onFinished();
        }
      });
    }

    @Override
    public void onShown() {
      // Shown again on a new activity after the task ran: report there.
      if (m_performed) {
        onFinished();
      }
    }
  }

  /** Cancelable hourglass with no timeout action. */
  public class DefaultHourglassState extends HourglassState {
    public DefaultHourglassState() {
      super(true);
    }
  }

  /** Hourglass shown while the holder waits for something (e.g. a deferred subscribe). */
  public class WaitHourglass extends HourglassState {
    public WaitHourglass() {
      super(false);
    }
  }

  /** Hourglass of a data load. */
  public class LoadingState extends HourglassState {
    public LoadingState() {
      super(false);
    }

    /** Ends the loading without running the timeout. */
    public void reset() {
      finish();
    }
  }

  /** Progress dialog state (e.g. loading or saving settings). */
  public class ProgressDialogState extends HourglassState {
    public ProgressDialogState() {
      super(true);
    }

    public void show() {
      start();
    }

    public void dismiss() {
      finish();
    }
  }

  /** Work done off the hourglass: execute() runs once start() showed the progress. */
  public class AsyncExecution extends HourglassState {
    public AsyncExecution(boolean autoCancel) {
      super(autoCancel);
    }

    public void execute() {
    }

    @Override
    public void doWork() {
      execute();
    }

    public void dismissProgress() {
      finish();
    }
  }

  /** A dialog state that shows a message with buttons; it leaves when it has no dialog to show. */
  public class DialogHost extends DialogState {
    public DialogHost() {
    }

    @Override
    boolean dropsWithoutDialog() {
      return true;
    }
  }

  /** Keeps the message of a message dialog until the user closes it. */
  public class MessageDialogHost extends DialogHost {
    private String m_message;
    private Runnable m_onClose;

    public MessageDialogHost() {
    }

    public String message() {
      return m_message;
    }

    public void setMessage(String message) {
      m_message = message;
    }

    /** Shows the message in a dialog on the bound screen; onClose runs when it is closed. */
    public void showMessage(String message, Runnable onClose) {
      m_message = message;
      m_onClose = onClose;
      show();
    }

    public void showMessage(String message) {
      showMessage(message, null);
    }

    public void showText(String text) {
      showMessage(text, null);
    }

    /** Shows the error in a dialog; retry runs when the user closes it. */
    public void showError(String error, Runnable retry) {
      showMessage(error, retry);
    }

    @Override
    public Dialog createDialog(Activity activity) {
      if (m_message == null) {
        return null;
      }
      return createMessageDialog(activity, m_message, null);
    }

    /** Builds the message dialog; completion runs when the user confirms it. */
    public Dialog createMessageDialog(Activity activity, String message, Runnable completion) {
      return new android.app.AlertDialog.Builder(activity)
          .setMessage(message)
          .setPositiveButton(android.R.string.ok, (d, w) -> {
            if (completion != null) {
              completion.run();
            }
            d.dismiss();
          })
          .create();
    }

    @Override
    public void onExit() {
      final Runnable r = m_onClose;
      m_onClose = null;
      if (r != null) {
        r.run();
      }
    }
  }

  /**
   * Dialog with up to three buttons (string ids; Integer.MAX_VALUE leaves one out) whose content
   * a subclass makes (createView): the first button confirms, the second cancels, the third
   * views the certificate.
   */
  public class BaseDialog extends DialogState {
    public final int[] buttons;
    private String m_caption;

    public BaseDialog(int first, int second, int third) {
      buttons = new int[] {first, second, third};
    }

    /** The dialog's content; null (the default) shows nothing. */
    public r7.DialogView createView(Activity activity, String caption, int btn1, int btn2, int btn3,
        Runnable onBtn1, Runnable onBtn2, Runnable onBtn3) {
      return null;
    }

    /** Shows the dialog with the caption on the bound screen. */
    public void show(String caption) {
      m_caption = caption;
      show();
    }

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onViewCertificate() {
    }

    @Override
    public Dialog createDialog(Activity activity) {
      final r7.DialogView view = createView(activity, m_caption, buttons[0], buttons[1], buttons[2], this::onConfirm,
          this::onCancel, this::onViewCertificate);
      return view == null ? null : view.create(buttons[0], buttons[1], buttons[2], this::onConfirm, this::onCancel,
          this::onViewCertificate);
    }
  }

  /** Confirmation with a positive and a negative button. */
  public class ConfirmationHolder extends BaseDialog {
    private String m_message;

    public ConfirmationHolder(int positive, int negative, int neutral) {
      super(positive, negative, neutral);
    }

    /** Asks the user on the bound screen: the positive button confirms, the negative cancels. */
    public void showMessage(String message) {
      m_message = message;
      show();
    }

    public void onConfirmed() {
    }

    public void onCancelled() {
    }

    /** The dialog was closed without a button (back or outside). */
    public void onDiscarded() {
    }

    @Override
    public Dialog createDialog(Activity activity) {
      if (m_message == null) {
        return null;
      }
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity).setMessage(m_message)
          .setPositiveButton(buttons[0], (d, w) -> onConfirmed())
          .setNegativeButton(buttons[1], (d, w) -> onCancelled())
          .setOnCancelListener(d -> onDiscarded());
      return builder.create();
    }
  }

  /** Dialog whose buttons and texts are given as id arrays. */
  public class BaseDialogHolder extends DialogState {
    public final Object ids;
    public final Object texts;
    public final int limit;

    public BaseDialogHolder(Object ids, Object texts, int limit) {
      this.ids = ids;
      this.texts = texts;
      this.limit = limit;
    }

    /** The text the dialog shows as its title; none by default. */
    public String getTitle() {
      return null;
    }

    /** The positive button. */
    public void onConfirm() {
    }

    /** The negative button. */
    public void onCancel() {
    }

    /** Makes this the holder's current dialog state, shown on the bound screen. */
    public void requestShow() {
      show();
    }

    /** The positive button is labelled by ids (a string id), the negative one cancels. */
    @Override
    public Dialog createDialog(Activity activity) {
      return createDialog(activity, getTitle(), ids instanceof Integer ? (Integer) ids : 0, android.R.string.cancel,
          0, this::onConfirm, this::onCancel, null);
    }

    /** A dialog with the title and up to three buttons (string ids; 0 leaves a button out). */
    public Dialog createDialog(Activity activity, String title, int positiveRes, int negativeRes, int neutralRes,
        Runnable onPositive, Runnable onNegative, Runnable onNeutral) {
      return new dialogs.OrderMessageDialog(activity, title, positiveRes, negativeRes, neutralRes, onPositive,
          onNegative, onNeutral, null);
    }
  }

  /** A message dialog state: show(text) shows the text on the bound screen. */
  public class MessageState extends MessageDialogHost {
    public MessageState() {
    }

    public void show(String message) {
      showMessage(message);
    }
  }

  /** Keeps a message to show on the bound screen. */
  public class MessageHolder {
    private String m_message;
    private int m_type;

    public MessageHolder() {
    }

    /** Shows the message on the bound screen as a dialog; type tells the kind of message. */
    public void show(String message, int type) {
      m_message = message;
      m_type = type;
      final MessageDialogHost host = new MessageDialogHost();
      host.showMessage(message);
    }

    public int type() {
      return m_type;
    }

    public String message() {
      return m_message;
    }

    public void setMessage(String message) {
      m_message = message;
    }
  }

  /** Hourglass type used by order logic. */
  public class Hourglass extends HourglassState {
    public Hourglass(boolean cancelable) {
      super(cancelable);
    }
  }

  public class BaseHourglass extends Hourglass {
    public BaseHourglass(boolean cancelable) {
      super(cancelable);
    }
  }

  public class CancellableHourglass extends BaseHourglass {
    public CancellableHourglass() {
      super(true);
    }
  }

  private account.Account m_boundAccount;

  /** Binds the account whose data the holder's screen shows. */
  public void bindAccount(account.Account account) {
    m_boundAccount = account;
  }

  public account.Account boundAccount() {
    return m_boundAccount;
  }

  /** Handles a failed order cancel on the bound screen. */
  public class CancelFailureHandler {
    public CancelFailureHandler() {
    }

    /** Shows why the cancel failed. */
    public void onFailure(String reason) {
      new MessageDialogHost().showMessage(reason);
    }
  }

  /** Refresh request of the bound screen. */
  public class RefreshCallback {
    public RefreshCallback() {
    }

    /** Resubscribes the holder so that the screen gets fresh data. */
    public void refresh() {
      if (isSubscribed()) {
        resubscribe();
      }
    }
  }

  /** Order helpers of order-entry holders. */
  public class OrderHelper {
    private boolean m_confirmed;

    public OrderHelper() {
    }

    public void onOrderConfirmed() {
      m_confirmed = true;
    }

    public boolean isConfirmed() {
      return m_confirmed;
    }
  }

  /**
   * Work that needs the bound activity (e.g. opening a screen): execute() runs it at once when an
   * activity is bound, or as soon as one binds. complete() ends it.
   */
  public class BaseOpenState extends BaseFlagState {
    private boolean m_pending;

    public BaseOpenState() {
      super(false);
    }

    @Override
    public void activate() {
      execute();
    }

    @Override
    public boolean isDone() {
      return !m_pending;
    }

    public void execute() {
      m_pending = true;
      if (!m_openStates.contains(this)) {
        m_openStates.add(this);
      }
      runOnUiThread(this::tryRun);
    }

    public void start() {
      execute();
    }

    /** Makes this the current state and runs its work with the bound activity, now or once one binds. */
    @Override
    public void finish() {
      runOnUiThread(() -> {
        takeState(this);
        execute();
      });
    }

    public void notifyStateChanged() {
      execute();
    }

    void tryRun() {
      final Activity a = activity();
      if (a == null || !m_pending) {
        return;
      }
      m_pending = false;
      m_openStates.remove(this);
      onActivityAttached(a);
      onActivity(a);
      open(a);
      execute(a);
    }

    public boolean isPending() {
      return m_pending;
    }

    public void complete() {
      m_pending = false;
      m_openStates.remove(this);
    }

    public void onActivityAttached(Activity activity) {
    }

    public void onActivity(Activity activity) {
    }

    public void open(Activity activity) {
    }

    /** The work itself, run with the bound activity. */
    public void execute(Activity activity) {
    }
  }

  /**
   * Hourglass of a market-data request (e.g. opening a contract's details): start(timeout) runs
   * the timeout unless stop() comes first.
   */
  public static class MdRequestHourglassState {
    public static final long TIMEOUT_MS = 15000;
    private Runnable m_timeout;

    public MdRequestHourglassState() {
    }

    public void start(Runnable timeout) {
      stop();
      if (timeout != null) {
        final Runnable runner = new Runnable() {
          @Override
          public void run() {
            if (m_timeout == this) {
              m_timeout = null;
            }
            timeout.run();
          }
        };
        m_timeout = runner;
        mainHandler().postDelayed(runner, TIMEOUT_MS);
      }
    }

    public void stop() {
      final Runnable r = m_timeout;
      m_timeout = null;
      if (r != null) {
        mainHandler().removeCallbacks(r);
      }
    }

    public boolean isActive() {
      return m_timeout != null;
    }
  }
}
