/*
 * Clips its children to a rounded rectangle rebuilt when the size or the radii change. Clipping
 * happens in dispatchDraw, so only the children are cut and the layout's own background is not.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that clips its content to rounded corners, each corner with its own radius.
 */
public class RoundFrameLayout extends FrameLayout {
    private final Path m_clip = new Path();
    private final RectF m_rect = new RectF();
    /**
     * Eight values for four corners, an x and a y radius each, in the order that Path.addRoundRect
     * reads them.
     */
    private final float[] m_radii = new float[8];

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radii in pixels of the top-left, top-right, bottom-right and bottom-left corners. */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        m_radii[0] = m_radii[1] = topLeft;
        m_radii[2] = m_radii[3] = topRight;
        m_radii[4] = m_radii[5] = bottomRight;
        m_radii[6] = m_radii[7] = bottomLeft;
        // The size may be unchanged, in which case onSizeChanged would not rebuild the path;
        // before layout it is built at 0x0 and redone later.
        updateClip(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClip(w, h);
    }

    private void updateClip(int w, int h) {
        m_clip.reset();
        m_rect.set(0, 0, w, h);
        m_clip.addRoundRect(m_rect, m_radii, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring confines the clip to the children's drawing.
        final int save = canvas.save();
        canvas.clipPath(m_clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
