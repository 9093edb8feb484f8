/*
 * A Drawable that draws an open arrow head as one stroked path of two segments within its bounds.
 * The path is inset by half the stroke width so the round caps stay inside the bounds. Direction,
 * color, alpha, color filter and size each invalidate the drawable so it redraws, and setSize also
 * scales the stroke width.
 */
package zenralio.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A chevron (an open arrow head) drawn as two strokes inside its bounds, pointing in its
 * direction.
 */
public class Chevron extends Drawable {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_path = new Path();
    private Direction m_direction = Direction.DOWN;
    /**
     * -1 reports no intrinsic size, so until setSize the chevron takes whatever bounds its host
     * gives it.
     */
    private int m_size = -1;

    public Chevron() {
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeCap(Paint.Cap.ROUND);
        m_paint.setStrokeJoin(Paint.Join.ROUND);
        // 2 px until setSize derives the width from the size.
        m_paint.setStrokeWidth(2f);
    }

    public Direction getDirection() {
        return m_direction;
    }

    public void setDirection(Direction direction) {
        // null is ignored, and setting the current direction triggers no redraw.
        if (direction != null && direction != m_direction) {
            m_direction = direction;
            invalidateSelf();
        }
    }

    public void setColor(int color) {
        m_paint.setColor(color);
        invalidateSelf();
    }

    /** Intrinsic size in pixels; the stroke width follows it. */
    public void setSize(int size) {
        m_size = size;
        // One eighth of the size, at least 1 px: size 24 gives 3 px, size 4 gives 0.5 and so 1 px.
        m_paint.setStrokeWidth(Math.max(1f, size / 8f));
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return m_size;
    }

    @Override
    public int getIntrinsicHeight() {
        return m_size;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        // Empty bounds, e.g. before the host has set any, draw nothing.
        if (b.isEmpty()) {
            return;
        }
        // E.g. bounds 0..24 with a 3 px stroke give edges at 1.5 and 22.5, so the round caps are
        // not clipped.
        final float inset = m_paint.getStrokeWidth() / 2f;
        final float left = b.left + inset;
        final float right = b.right - inset;
        final float top = b.top + inset;
        final float bottom = b.bottom - inset;
        // The tip lies on the exact float centre, so odd sizes stay symmetric: a width of 25 puts
        // it at 12.5.
        final float cx = b.exactCenterX();
        final float cy = b.exactCenterY();
        // The single path is reset and reused, so draw allocates nothing.
        m_path.reset();
        switch (m_direction) {
            case UP:
                m_path.moveTo(left, bottom);
                m_path.lineTo(cx, top);
                m_path.lineTo(right, bottom);
                break;
            case DOWN:
                m_path.moveTo(left, top);
                m_path.lineTo(cx, bottom);
                m_path.lineTo(right, top);
                break;
            case LEFT:
                m_path.moveTo(right, top);
                m_path.lineTo(left, cy);
                m_path.lineTo(right, bottom);
                break;
            case RIGHT:
            default:
                // RIGHT puts the tip on the right edge at the vertical centre.
                m_path.moveTo(left, top);
                m_path.lineTo(right, cy);
                m_path.lineTo(left, bottom);
                break;
        }
        canvas.drawPath(m_path, m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the strokes are painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
