package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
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
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    /** Draws what the slider says (its description) across the bar, in white on a dark bar, else in black. */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence text = getContentDescription();
        if (text != null) {
            int bar = getBackground() instanceof GradientDrawable && ((GradientDrawable) getBackground()).getColor() != null
                    ? ((GradientDrawable) getBackground()).getColor().getDefaultColor() : Color.WHITE;
            m_paint.setColor(androidx.core.graphics.ColorUtils.calculateLuminance(bar) < 0.4 ? Color.WHITE : Color.BLACK);
            m_paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            m_paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text.toString(), getWidth() / 2f, (getHeight() - m_paint.ascent() - m_paint.descent()) / 2f, m_paint);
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
