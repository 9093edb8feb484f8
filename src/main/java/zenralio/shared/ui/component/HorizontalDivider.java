/*
 * Draws its text centred with a horizontal line on each side, in place of TextView's own drawing,
 * since super.onDraw is not called. Sizes and colors are read from resources once, at class load.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.resources.ids.ColorIds;
import app.resources.ids.ColorRes;
import app.resources.AndroidResources;

public class HorizontalDivider extends TextView {
    public static final float lineGap = AndroidResources.getDimensionPixels(ColorIds.dividerGap);
    public static final float textSize = AndroidResources.getDimensionPixels(ColorIds.dividerTextSize);
    public static final float lineWidth = AndroidResources.getDimensionPixels(ColorIds.dividerLineWidth);
    public static final int textColor = AndroidResources.getColor(ColorRes.dividerText);
    public static final int lineColor = AndroidResources.getColor(ColorRes.dividerLine);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        String divText = getText().toString();
        // The integer half of the measured height gives the y position of both lines.
        float start = getMeasuredHeight() / 2;
        float end = getMeasuredWidth();
        float center = end / 2f;
        paint.setTextSize(textSize);
        // Half the text width, used to stop each line lineGap short of the text.
        float textWidth = paint.measureText(divText) / 2f;

        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLine(0, start, center - textWidth - lineGap, start, paint);
        canvas.drawLine(center + textWidth + lineGap, start, end, start, paint);

        paint.setColor(textColor);
        // Subtracting half of ascent plus descent centres the glyphs vertically on the line.
        canvas.drawText(divText, center - textWidth,
                start - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
