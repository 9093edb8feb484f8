package zenralio.shared.fyi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The count badge drawn on an icon (e.g. the number of unread notifications): the count in white
 * on a red rounded background.
 */
public class CountBadge {
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect m_textBounds = new Rect();
    private final RectF m_badge = new RectF();
    private String m_text;
    private boolean m_editMode;

    public CountBadge(int textSize) {
        m_textPaint.setTextSize(textSize);
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setFakeBoldText(true);
        m_backgroundPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
    }

    /** In the layout preview a sample count is shown. */
    public void setEditMode(boolean editMode) {
        m_editMode = editMode;
    }

    public void setText(String text) {
        m_text = text;
    }

    public String text() {
        return m_editMode && (m_text == null || m_text.isEmpty()) ? "1" : m_text;
    }

    /** Sets bounds to the size of the badge for this text (text plus a padding of half its height). */
    public void measure(Rect bounds, String text) {
        m_text = text;
        if (text == null || text.isEmpty()) {
            bounds.set(0, 0, 0, 0);
            return;
        }
        m_textPaint.getTextBounds(text, 0, text.length(), m_textBounds);
        final int pad = m_textBounds.height() / 2;
        bounds.set(0, 0, Math.max(m_textBounds.width() + 2 * pad, m_textBounds.height() + 2 * pad),
                m_textBounds.height() + 2 * pad);
    }

    /** Draws the badge of the given height with its left edge at x, its top at y. */
    public void draw(Canvas canvas, int height, int x, float y, int iconSize) {
        final String text = text();
        if (text == null || text.isEmpty() || height <= 0) {
            return;
        }
        m_textPaint.getTextBounds(text, 0, text.length(), m_textBounds);
        final float width = Math.max(height, m_textBounds.width() + height / 2f);
        m_badge.set(x, y, x + width, y + height);
        canvas.drawRoundRect(m_badge, height / 2f, height / 2f, m_backgroundPaint);
        final float textX = m_badge.centerX() - m_textBounds.exactCenterX();
        final float textY = m_badge.centerY() - m_textBounds.exactCenterY();
        canvas.drawText(text, textX, textY, m_textPaint);
    }
}
