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

/**
 * Subscription that drives its bound activity: it keeps the screen's pending states (hourglass,
 * dialogs, messages) and shows them again on the activity bound after a recreation.
 */
public class ActivityBaseHolder extends BaseSubscription {
  private static final String TAG = "ActivityBaseHolder";
  private static final Handler s_handler = new Handler(Looper.getMainLooper());

  private final List<HourglassState> m_hourglasses = new ArrayList<>();
  private DialogState m_dialogState;
  private Dialog m_progressDialog;

  public ActivityBaseHolder(SubscriptionKey key) {
    super(key);
  }

  public ActivityBaseHolder(SubscriptionKey key, boolean register) {
    super(key, register);
  }

  /** Holder of one activity instance, keyed by the activity's class. */
  public ActivityBaseHolder(Activity activity) {
    super(new SubscriptionKey(activity.getClass().getName()));
    bind(activity);
  }

  // ---------------------------------------------------------------- host lifecycle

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
    final DialogState state = m_dialogState;
    if (state != null) {
      state.show(activity);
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
      s_handler.post(r);
    }
  }

  public void finishActivity() {
    final Activity a = activity();
    if (a != null) {
      a.finish();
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

  public void showDialogState(DialogState state) {
    runOnUiThread(() -> {
      final DialogState old = m_dialogState;
      if (old != null && old != state) {
        old.hideDialog();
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
      }
      state.hideDialog();
    });
  }

  // ---------------------------------------------------------------- nested states

  /**
   * Background work shown with an hourglass (progress) on the bound activity. start() shows the
   * hourglass and runs doWork(); the work ends with finishHourglass(this). An optional timeout
   * runs when the work takes too long.
   */
  public class HourglassState {
    final boolean m_cancelable;
    private Runnable m_onTimeout;
    private long m_timeoutMs = 30000;
    private boolean m_cancelled;
    private final Runnable m_timeoutRunner = () -> {
      final Runnable r = m_onTimeout;
      finishHourglass(HourglassState.this);
      if (r != null) {
        r.run();
      }
    };

    public HourglassState(boolean cancelable) {
      m_cancelable = cancelable;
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
        s_handler.postDelayed(m_timeoutRunner, m_timeoutMs);
      }
      doWork();
    }

    public void finish() {
      finishHourglass(this);
    }

    void cancelTimeout() {
      s_handler.removeCallbacks(m_timeoutRunner);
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
  public class DialogState implements DialogInterface.OnDismissListener {
    private Dialog m_dialog;

    public DialogState() {
    }

    /** Builds the dialog for the activity; null shows nothing. */
    public Dialog createDialog(Activity activity) {
      return null;
    }

    public void show() {
      showDialogState(this);
    }

    void show(Activity activity) {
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

  /** Opens a screen; kept static so that screens can run it without a holder. */
  public static class BaseOpenState {
    public BaseOpenState() {
    }
  }

  /** Hourglass of a market-data request (e.g. opening a contract's details). */
  public static class MdRequestHourglassState {
    public MdRequestHourglassState() {
    }
  }
}
