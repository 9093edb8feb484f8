/*
 * Draws a histogram as thin bars and shades the bins inside a selection given in the controller's
 * position units. setData and setSelection store their input and schedule a redraw through
 * postInvalidate. Each data row supplies a total count in column 1 and a selected count in column
 * 2.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import zenralio.shared.util.BaseUIUtil;

import app.resources.ids.AttrIds;

public class HistogramView extends View {
    public final int activeColor;
    public final int inactiveColor;
    public final int highlightColor;
    public final Paint paint = new Paint();
    public float[][] data;
    public float selectionStart;
    public float selectionEnd;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        Context ctx = getContext();
        activeColor = BaseUIUtil.resolveColor(ctx, AttrIds.activeColor);
        highlightColor = BaseUIUtil.resolveColor(ctx, AttrIds.highlightColor);
        inactiveColor = BaseUIUtil.resolveColor(ctx, AttrIds.inactiveColor);
    }

    public void setSelection(float start, float end) {
        this.selectionStart = start;
        this.selectionEnd = end;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            int w = getWidth();
            int h = getHeight();
            int numBins = data.length;
            float maxCount = 0;
            for (float[] d : data) {
                // Bar heights scale to the largest count in either column across all bins.
                maxCount = Math.max(maxCount, Math.max(d[1], d[2]));
            }
            float m = maxCount - 0;
            // Each bin gets an equal share of the width, with a 3-pixel bar centred in it; width
            // 400 and 4 bins give 100-pixel bins, and the first bar runs from 48.5 to 51.5.
            float bW = (float) w / numBins;
            float paddingX = (bW - 3f) / 2f;

            paint.setColor(inactiveColor);
            for (int i = 0; i < numBins; ++i) {
                // Bin i's centre is at position 2i+1, so a selection of 2.5 to 6 covers bins 1 and
                // 2; bins outside it show their total count in the inactive color.
                if (i *2f+1 < selectionStart || selectionEnd < (i *2f+1)) {
                    float total = data[i][1];
                    float left = i * bW + paddingX;
                    float right = i * bW + paddingX + 3f;
                    canvas.drawRect(left, h - (total - 0) / m * h,
                            right, h, paint);
                }
            }

            // Selected bins are drawn in two layers: the selected count in the active color from
            // the bottom, then the highlight color from that height up to the total.
            paint.setColor(activeColor);
            for (int i = 0; i < numBins; ++i) {
                if (!(i * 2f + 1 < selectionStart) && !(selectionEnd < (i *2f+1))) {
                    float selected = data[i][2];
                    float left = i * bW + paddingX;
                    float right = i * bW + paddingX + 3f;
                    canvas.drawRect(left, h - (selected - 0) / m * h,
                            right, h, paint);
                }
            }

            paint.setColor(highlightColor);
            for (int i = 0; i < numBins; ++i) {
                if (!(i * 2f + 1 < selectionStart) && !(selectionEnd < (i *2f+1))) {
                    float total = data[i][1];
                    float selected = data[i][2];
                    float left = i * bW + paddingX;
                    float right = i * bW + paddingX + 3f;
                    canvas.drawRect(left, h - (selected - 0) / m * h,
                            right, h - (total - 0) / m * h, paint);
                }
            }
        }
    }

    public void setData(float[][] data) {
        this.data = data;
        postInvalidate();
    }
}
