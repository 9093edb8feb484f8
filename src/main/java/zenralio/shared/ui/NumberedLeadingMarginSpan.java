/*
 * Reserves a fixed leading margin like LeadingMarginSpan.Standard and draws a number label such as
 * "3." inside it.
 */
package zenralio.shared.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class NumberedLeadingMarginSpan extends LeadingMarginSpan.Standard {

    /**
     * Drawn as "0" until setNumber is called.
     */
    public String label = "0";
    public NumberedLeadingMarginSpan(int widthMargin) {
        super(widthMargin);
    }

    public void setNumber(int number) {
        this.label = Integer.toString(number) + ".";
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Draws only on the line where the span starts, so wrapped lines of the same item keep the
        // margin without a label.
        if (((Spanned)text).getSpanStart(this) == start) {
            Paint.Align oldAlignment = null;
            // For right-to-left text the label is right-aligned at x. A previous LEFT alignment is
            // put back afterwards, because the Paint is shared with later drawing.
            if (dir < 0) {
                Paint.Align textAlign = p.getTextAlign();
                if (Paint.Align.LEFT == textAlign) {
                    oldAlignment = textAlign;
                }
                p.setTextAlign(Paint.Align.RIGHT);
            }
            c.drawText(label, x, baseline, p);
            if (oldAlignment != null) {
                p.setTextAlign(oldAlignment);
            }
        }
    }
}
