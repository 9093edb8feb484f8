/*
 * Draws a short size label into a price-ladder cell using a paint built from the shared text paint
 * on each draw, at half its text size and with this drawable's own alpha and color filter.
 * setSizeInfo, setAlpha and setColorFilter only store their value and call invalidateSelf, so the
 * next draw picks the change up.
 */
package drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import book.BookTraderRow.SizeInfo;
import strings.StringUtils;

/**
 * Background of a bid/ask cell of the price ladder: draws the size's label at the start of the
 * cell, at half the text size, vertically centred.
 */
public class BidAskSizeDrawable extends Drawable {

    private final TextPaint m_textPaint;
    /**
     * Reset from m_textPaint at the start of every draw, so a change to the shared paint's color
     * or typeface shows up without rebuilding the drawable.
     */
    private final TextPaint m_labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private SizeInfo m_sizeInfo;
    private int m_alpha = 255;
    private ColorFilter m_colorFilter;

    public BidAskSizeDrawable(TextPaint textPaint, Context context) {
        m_textPaint = textPaint;
    }

    public TextPaint getTextPaint() {
        return m_textPaint;
    }

    public SizeInfo getSizeInfo() {
        return m_sizeInfo;
    }

    public void setSizeInfo(SizeInfo sizeInfo) {
        m_sizeInfo = sizeInfo;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        String label = m_sizeInfo != null ? m_sizeInfo.getLabel() : null;
        // With no SizeInfo, or a null or empty label, nothing is drawn and the cell stays blank.
        if (StringUtils.isEmpty(label)) {
            return;
        }
        m_labelPaint.set(m_textPaint);
        // A 24 px text paint gives a 12 px label.
        m_labelPaint.setTextSize(m_textPaint.getTextSize() / 2);
        m_labelPaint.setAlpha(m_alpha);
        m_labelPaint.setColorFilter(m_colorFilter);
        Rect bounds = getBounds();
        // ascent is negative, so this puts the middle of the glyph box on the cell's centre:
        // centre 50, ascent -9 and descent 3 give y = 50 - (-6)/2 = 53.
        float y = bounds.exactCenterY() - (m_labelPaint.descent() + m_labelPaint.ascent()) / 2;
        // The label starts flush at the cell's left edge, with no padding.
        canvas.drawText(label, bounds.left, y, m_labelPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
