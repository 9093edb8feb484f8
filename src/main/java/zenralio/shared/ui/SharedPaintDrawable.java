package zenralio.shared.ui;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that paints with one Paint shared by all such drawables (drawing happens on the main
 * thread only); subclasses set its colour before each use.
 */
public abstract class SharedPaintDrawable extends Drawable {
    public static final Paint sharedPaint = new Paint();

    static {
        sharedPaint.setStyle(Paint.Style.FILL);
        sharedPaint.setStrokeWidth(1f);
    }

    @Override
    public void setAlpha(int alpha) {
        // the colours set on the shared paint carry their own alpha
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // not supported by a shared paint
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
