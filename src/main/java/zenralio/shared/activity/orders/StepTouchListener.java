package zenralio.shared.activity.orders;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch target on one side of a stepped field: a press steps once towards its side (the start
 * target collapses, the end target expands), and keeps stepping while held; release or cancel stops.
 */
public class StepTouchListener implements View.OnTouchListener {
    public static final long FIRST_REPEAT_DELAY_MS = 400;
    public static final long REPEAT_DELAY_MS = 100;

    /** Gets the steps. */
    public interface Callback {
        /** true: a step of the end (secondary) target; false: of the start (primary) target. */
        void onStateChange(boolean isChanging);
    }

    private final boolean m_end;
    private final Callback m_callback;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_repeat = new Runnable() {
        @Override
        public void run() {
            m_callback.onStateChange(m_end);
            m_handler.postDelayed(this, REPEAT_DELAY_MS);
        }
    };

    public StepTouchListener(boolean end, Callback callback) {
        m_end = end;
        m_callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancel();
                m_callback.onStateChange(m_end);
                m_handler.postDelayed(m_repeat, FIRST_REPEAT_DELAY_MS);
                return true;
            case MotionEvent.ACTION_UP:
                cancel();
                view.performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                return true;
            default:
                return true;
        }
    }

    /** Stops the stepping of a held press. */
    public void cancel() {
        m_handler.removeCallbacks(m_repeat);
    }
}
