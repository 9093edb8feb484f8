/*
 * Paints the clip area in two halves: the lower half filled with topColor, and the upper half a
 * vertical gradient that starts at topColor on the midline and reaches bottomColor at the top
 * edge.
 */
package zenralio.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class SplitColorDrawable extends Drawable {

    public final int[] colors;
    public final int topColor;
    public final int bottomColor;
    public final Rect bounds = new Rect();
    public final Paint paint = new Paint();

    public SplitColorDrawable(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        colors = new int[]{topColor, bottomColor};
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClipBounds(bounds);
        // Integer division puts the midline on the upper side for odd heights, e.g. top 0 and
        // bottom 101 give 50.
        int midHeight = bounds.top + (bounds.bottom - bounds.top) / 2;

        paint.setColor(topColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds.left, midHeight, bounds.right, bounds.bottom, paint);

        // BOTTOM_TOP places colors[0] at the gradient's bottom edge, the midline, so it meets the
        // solid lower half without a seam; a new drawable is built on every draw.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                colors);
        gradient.setBounds(bounds.left, bounds.top, bounds.right, midHeight);
        gradient.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
