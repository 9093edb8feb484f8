/*
 * Draws a string shifted by bits of align: the low three bits pick a horizontal offset within
 * side, and the bits under 56 pick a vertical one. Example: side 100 and text width 40 give x+60
 * for bits 5 and x+30 for bits 6.
 */
package zenralio.shared.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class TextAlignUtils {

    public static void drawAlignedText(Canvas canvas, Paint paint, String string, int align, float x, float y, int side) {
        int gravityHorizontal = 7 & align;

        if (gravityHorizontal == 5)
            x = x + side - paint.measureText(string);
        else if (gravityHorizontal == 6)
            x = x + (side - paint.measureText(string)) / 2;

        int gravityVertical = 56;
        int vPosition = align & gravityVertical;
        if (vPosition == 40)
            y = y - paint.measureText(string);
        else if (vPosition == 32)
            y = y - paint.measureText(string) / 2;

        // Anti-aliasing is forced for the draw, then restored.
        boolean wasAntiAlias = paint.isAntiAlias();
        paint.setAntiAlias(true);
        canvas.drawText(string, x, y, paint);
        paint.setAntiAlias(wasAntiAlias);
    }
}
