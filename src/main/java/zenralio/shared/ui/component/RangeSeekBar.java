/*
 * Limits and selection are held as floats and only turned into the subclass's Number type by
 * toValue in the getters and listener call. A drag goes from onTouchEvent through toValueAt, which
 * maps a pixel to a raw value, then clamp, which bounds it and snaps it to the step, then
 * moveSelectedThumb, which keeps the thumbs from crossing. toX is the reverse mapping that onDraw
 * and thumb picking use, and both mappings mirror in RTL. Each setter caps against the other
 * thumb, so absMin <= selMin <= selMax <= absMax holds after any of them.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs that select a range between fixed limits, moving in steps. The thumb
 * under the finger is the selected thumb: TRUE for the left one on screen, FALSE for the right one,
 * null while none is dragged. In a right-to-left layout the minimum is on the right.
 */
public abstract class RangeSeekBar<T extends Number> extends View {

    /** Told the selected range while a thumb moves (if notifyWhileDragging) and when it is let go. */
    public interface OnValuesChangeListener {
        void onValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue);
    }

    private final Paint m_trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float m_thumbRadius;
    private float m_absMin = 0f;
    private float m_absMax = 1f;
    /**
     * Zero or negative means values are not snapped to steps.
     */
    private float m_step = 0f;
    private float m_selMin = 0f;
    private float m_selMax = 1f;
    /**
     * A boxed Boolean so that null can mean no drag in progress.
     */
    private Boolean m_selectedThumb;
    private boolean m_notifyWhileDragging;
    private OnValuesChangeListener m_listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The radius also insets the track at both ends, so a thumb at a limit is drawn whole.
        m_thumbRadius = 10 * density;
        m_trackPaint.setColor(Color.LTGRAY);
        m_trackPaint.setStrokeWidth(3 * density);
        m_rangePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        m_rangePaint.setStrokeWidth(3 * density);
    }

    /** The value type of this bar from a float. */
    protected abstract T toValue(float value);

    public void setMinMax(float min, float max, float step) {
        m_absMin = min;
        // A max below min collapses the range to the single value min.
        m_absMax = Math.max(min, max);
        m_step = step;
        // new limits select the whole range until a selection is set
        m_selMin = m_absMin;
        m_selMax = m_absMax;
        invalidate();
    }

    public void notifyWhileDragging(boolean notify) {
        m_notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnValuesChangeListener listener) {
        m_listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(m_selMin);
    }

    public T getSelectedMaxValue() {
        return toValue(m_selMax);
    }

    public void setSelectedMinValue(T value) {
        // A new min above the current max lands on the max: with 2..4 selected,
        // setSelectedMinValue(6) gives 4..4, so widen upward by setting the max first.
        m_selMin = Math.min(clamp(value.floatValue()), m_selMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        m_selMax = Math.max(clamp(value.floatValue()), m_selMin);
        invalidate();
    }

    /** TRUE: the left thumb is dragged, FALSE: the right one, null: none. */
    public Boolean getSelectedThumb() {
        return m_selectedThumb;
    }

    /** The value of the dragged thumb, null when none is dragged. */
    public T getSelectedThumbValue() {
        if (m_selectedThumb == null) {
            return null;
        }
        // The left thumb is the min in LTR but the max in RTL; TRUE != false selects the min in
        // LTR, and TRUE != true selects the max in RTL.
        return m_selectedThumb != isInRtl() ? getSelectedMinValue() : getSelectedMaxValue();
    }

    public boolean isInRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private float clamp(float value) {
        float v = Math.max(m_absMin, Math.min(m_absMax, value));
        if (m_step > 0) {
            // Snaps to the nearest step from absMin: with min 0 and step 0.5, 1.3 becomes
            // round(2.6) = 3 steps, so 1.5.
            v = m_absMin + Math.round((v - m_absMin) / m_step) * m_step;
            // Rounding can overshoot when the range is not a multiple of the step: with 0..1 and
            // step 0.4, 1 becomes 3 steps, so 1.2, and is clamped back to 1.
            v = Math.max(m_absMin, Math.min(m_absMax, v));
        }
        return v;
    }

    private float left() {
        return getPaddingLeft() + m_thumbRadius;
    }

    private float width() {
        // At least 1, so toValueAt never divides by zero before the view has a size.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * m_thumbRadius);
    }

    private float toX(float value) {
        float range = m_absMax - m_absMin;
        // With an empty range every value maps to the start of the track.
        float fraction = range > 0 ? (value - m_absMin) / range : 0f;
        if (isInRtl()) {
            fraction = 1f - fraction;
        }
        return left() + fraction * width();
    }

    private float toValueAt(float x) {
        // The fraction is bounded, so a finger beyond either end still yields that limit.
        float fraction = Math.max(0f, Math.min(1f, (x - left()) / width()));
        if (isInRtl()) {
            fraction = 1f - fraction;
        }
        return m_absMin + fraction * (m_absMax - m_absMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for a thumb plus vertical padding; the width is whatever the parent offers.
        int height = (int) (2 * m_thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
            resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(left(), y, left() + width(), y, m_trackPaint);
        float minX = toX(m_selMin);
        float maxX = toX(m_selMax);
        canvas.drawLine(minX, y, maxX, y, m_rangePaint);
        canvas.drawCircle(minX, y, m_thumbRadius, m_rangePaint);
        canvas.drawCircle(maxX, y, m_thumbRadius, m_rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Sorted by screen position so the comparison below works in both directions.
                float leftX = Math.min(toX(m_selMin), toX(m_selMax));
                float rightX = Math.max(toX(m_selMin), toX(m_selMax));
                if (leftX == rightX) {
                    // overlapping thumbs: take the one that still has room to move
                    m_selectedThumb = leftX >= left() + width() || (x < leftX && leftX > left());
                } else {
                    // A touch exactly midway picks the left thumb.
                    m_selectedThumb = Math.abs(x - leftX) <= Math.abs(x - rightX);
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The touched thumb jumps to the finger at once.
                moveSelectedThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (m_selectedThumb != null) {
                    moveSelectedThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the thumb ends the drag; the listener hears the final range on every
                // release or cancel.
                m_selectedThumb = null;
                invalidate();
                notifyListener();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveSelectedThumb(float x) {
        float value = clamp(toValueAt(x));
        boolean movesMin = m_selectedThumb != isInRtl();
        if (movesMin) {
            m_selMin = Math.min(value, m_selMax);
        } else {
            m_selMax = Math.max(value, m_selMin);
        }
        invalidate();
        if (m_notifyWhileDragging) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (m_listener != null) {
            m_listener.onValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
