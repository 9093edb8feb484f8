/*
 * Icon view that draws its bitmap into padded bounds and, through the inherited tint helper, an
 * optional count text placed from the measured width.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;

import strings.StringUtils;

public class ImpactFlagsIcon extends IconBaseView {
    public String count;

    public ImpactFlagsIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getIconSize() {
        return AttrIds.impactFlagsIconSize;
    }

    @Override
    public Rect computeBounds(int w, int h) {
        // Inset by the top and right padding only; the left and bottom run to the edges.
        return new Rect(0, getPaddingTop(), w - getPaddingRight(), h);
    }

    @Override
    public void measureContent(int wSpec, int hSpec) {
        // An empty count is left out of the measurement.
        if (StringUtils.isNotEmpty(count)) {
            tintHelper.measure(padding, count);
        }
    }

    @Override
    public int getIconDrawable() {
        return DrawableIds.impactFlags;
    }


    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(icon, iconRect, bounds, paint);
        int right = getMeasuredWidth() - padding.width();
        tintHelper.draw(canvas, padding.height(), right, 0f, iconSize);
    }

    public void setCount(String str) {
        // Ignored until the tint helper exists; layout is requested because the count can change
        // the measured size.
        if (tintHelper != null) {
            this.count = str;
            tintHelper.setText(count);
            invalidate();
            requestLayout();
        }
    }
}
