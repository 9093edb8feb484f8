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
  }

  @Override
  public void onUnsubscribe() {
    onUnload();
    super.onUnsubscribe();
  }

  public void onHostDestroyed(zenralio.activity.base.BaseActivityCallbacks callbacks) {
  }

  public void onHostStarted() {
  }

  public void onHostResumed(Activity activity) {
  }

  public void onHostPaused(Activity activity) {
  }

  public void onHostStopped() {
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

  public void setState(BaseFlagState state) {
    if (m_state == state) {
      return;
    }
    final BaseFlagState old = m_state;
    m_state = state;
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

  public void startHourglass(HourglassState state) {
    runOnUiThread(() -> {
      if (!m_hourglasses.contains(state)) {
        m_hourglasses.add(state);
      }
      final Activity a = activity();
      if (a != null) {
        showProgress(a);
      }
    });
  }

  public void finishHourglass(HourglassState state) {
    runOnUiThread(() -> {
      state.cancelTimeout();
      m_hourglasses.remove(state);
      if (m_hourglasses.isEmpty()) {
        dismissProgress();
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
    });
    m_progressDialog = dialog;
    try {
      dialog.show();
    } catch (RuntimeException e) {
      Log.w(TAG, "progress not shown: " + e);
    }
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
      final DialogState old = m_dialogState;
      if (old != null && old != state) {
        old.hideDialog();
        old.onExit();
      }
      if (old != state) {
        state.onEnter();
      }
      m_dialogState = state;
      final Activity a = activity();
      if (a != null) {
        state.show(a);
      }
    });
  }

  public void clearDialogState(DialogState state) {
    runOnUiThread(() -> {
      if (m_dialogState == state) {
        m_dialogState = null;
        state.onExit();
      }
      state.hideDialog();
    });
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

    public ActivityBaseHolder owner() {
      return ActivityBaseHolder.this;
    }
  }

  /**
   * Background work shown with an hourglass (progress) on the bound activity. start() shows the
   * hourglass and runs doWork(); the work ends with finishHourglass(this). An optional timeout
   * runs when the work takes too long.
   */
  public class HourglassState extends BaseFlagState {
    final boolean m_cancelable;
    private Runnable m_onTimeout;
    private long m_timeoutMs = 30000;
    private boolean m_cancelled;
    private String m_message;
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
      onCancelled();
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

    public DialogState() {
      super(false);
    }

    @Override
    public void activate() {
      show();
    }

    /** Builds the dialog for the activity; null shows nothing. */
    public Dialog createDialog(Activity activity) {
      return null;
    }

    /** Called when the state becomes the holder's current dialog state. */
    public void onEnter() {
    }

    /** Called when the state stops being the current one. */
    public void onExit() {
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
      final Dialog d = createDialog(activity);
      if (d != null) {
        m_dialog = d;
        d.setOnDismissListener(this);
        d.show();
      }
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

  /** Hourglass of a task that the user may cancel. */
  public class ActionState extends HourglassState {
    public ActionState(boolean cancelable) {
      super(cancelable);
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

  /** A dialog state that shows a message with buttons. */
  public class DialogHost extends DialogState {
    public DialogHost() {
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

    @Override
    public Dialog createDialog(Activity activity) {
      if (m_message == null) {
        return null;
      }
      return new android.app.AlertDialog.Builder(activity)
          .setMessage(m_message)
          .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss())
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

  /** Dialog with up to three buttons given by string ids (Integer.MAX_VALUE: no button). */
  public class BaseDialog extends DialogState {
    public final int[] buttons;

    public BaseDialog(int first, int second, int third) {
      buttons = new int[] {first, second, third};
    }
  }

  /** Confirmation with a positive and a negative button. */
  public class ConfirmationHolder extends BaseDialog {
    public ConfirmationHolder(int positive, int negative, int neutral) {
      super(positive, negative, neutral);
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
      m_timeout = timeout;
      if (timeout != null) {
        mainHandler().postDelayed(timeout, TIMEOUT_MS);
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
