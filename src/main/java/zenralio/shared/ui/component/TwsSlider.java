package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * Slide-to-submit control (e.g. transmit an order): dragging the thumb to the end submits, letting
 * it go earlier moves it back. In simplified mode a tap submits. Once submitted it ignores input
 * until reset.
 */
public class TwsSlider extends SeekBar {

    public interface OnSubmitListener {
        /** The user slid (or tapped, in simplified mode) to submit. */
        void onSubmitted(View view);

        /** Submitted without the user's gesture, e.g. by submitSilently. */
        void onSubmittedSilently(View view);
    }

    private static final int MAX = 100;
    private static final int SUBMIT_AT = 95;

    private OnSubmitListener m_listener;
    private boolean m_simplifiedMode;
    private boolean m_submitted;
    private String m_text;
    private String m_progressText;
    private String m_completedText;

    public TwsSlider(Context context) {
        this(context, null);
    }

    public TwsSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateDescription();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (getProgress() >= SUBMIT_AT) {
                    submit(false);
                } else {
                    setProgress(0);
                }
            }
        });
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        m_listener = listener;
    }

    public void setSimplifiedMode(boolean simplifiedMode) {
        m_simplifiedMode = simplifiedMode;
    }

    public boolean isSimplifiedMode() {
        return m_simplifiedMode;
    }

    public boolean isSubmitted() {
        return m_submitted;
    }

    /** A submitted slider stays at its end and takes no input. */
    public void setSubmitted(boolean submitted) {
        m_submitted = submitted;
        setProgress(submitted ? MAX : 0);
        setEnabled(!submitted);
        updateDescription();
    }

    /** What the slider says before it is slid (e.g. "Slide to buy"). */
    public void setText(String text) {
        m_text = text;
        updateDescription();
    }

    /** What it says while the slide is on its way. */
    public void setProgressText(String text) {
        m_progressText = text;
        updateDescription();
    }

    /** What it says once submitted. */
    public void setCompletedText(String text) {
        m_completedText = text;
        updateDescription();
    }

    private void updateDescription() {
        String text = m_submitted ? m_completedText : getProgress() > 0 ? m_progressText : m_text;
        setContentDescription(text);
    }

    /** Back to the start, ready for the next submit. */
    public void reset() {
        setSubmitted(false);
    }

    public void submitSilently() {
        submit(true);
    }

    private void submit(boolean silently) {
        if (m_submitted) {
            return;
        }
        setSubmitted(true);
        if (m_listener != null) {
            if (silently) {
                m_listener.onSubmittedSilently(this);
            } else {
                m_listener.onSubmitted(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_submitted) {
            return false;
        }
        if (m_simplifiedMode) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        final boolean handled = super.performClick();
        if (m_simplifiedMode && !m_submitted) {
            submit(false);
            return true;
        }
        return handled;
    }

    /** Drops the listener when the screen goes away. */
    public void destroy() {
        m_listener = null;
        setOnSeekBarChangeListener(null);
    }

    /** Shown as submitted, without telling the listener (the order is already on its way). */
    public void lock() {
        setSubmitted(true);
    }

    /** Drops the listener when the screen's view goes away. */
    public void release() {
        m_listener = null;
    }
}
