/*
 * Displays a bid or ask size as cell text over a background made of a size drawable layered
 * beneath the cell background. setSizeInfo updates both the text and the drawable. The start
 * padding becomes half the text size, rounded up, only while the size info has a non-empty label.
 */
package zenralio.shared.activity.alrafen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import zenralio.shared.ui.table.FixedColumnTextView;

import book.BookTraderRow.SizeInfo;
import strings.StringUtils;
import drawables.BidAskSizeDrawable;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.AndroidResources;

public class AlraFenBidAskCell extends FixedColumnTextView
{
    /**
     * Reused for the top, end and bottom sides each time the start padding is reset.
     */
    private final int m_padding = AndroidResources.getPixelSize(ColorIds.bidAskCellPadding);
    private BidAskSizeDrawable m_drawable;

    public AlraFenBidAskCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public AlraFenBidAskCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AlraFenBidAskCell(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        // The drawable gets its own copy of the view's paint, so textSize must keep the two in
        // step.
        m_drawable = new BidAskSizeDrawable(new TextPaint(getPaint()), context);
        // A LayerDrawable draws its first layer at the bottom, so the size drawable sits beneath
        // the background resource.
        Drawable[] drawables = new Drawable[] {m_drawable, AndroidResources.getDrawable(DrawableIds.bidAskCellBackground)};
        setBackgroundDrawable(new LayerDrawable(drawables));
    }

    @Override
    public void textSize(float textSize)
    {
        super.textSize(textSize);
        m_drawable.getTextPaint().setTextSize(textSize);
        updatePadding();
    }

    private void updatePadding()
    {
        int newPadding = 0;
        if (m_drawable.getSizeInfo() != null && StringUtils.isEmpty(m_drawable.getSizeInfo().getLabel()) == false)
        {
            // Example: a text size of 15 gives ceil(7.5) = 8 pixels of start padding.
            newPadding = (int)Math.ceil(textSize() / 2);
        }
        // When the start padding already matches, the other sides are left as they are.
        if (newPadding != getPaddingStart())
        {
            setPaddingRelative(newPadding, m_padding, m_padding, m_padding);
        }
    }

    public void setSizeInfo(SizeInfo sizeInfo)
    {
        // sizeInfo must be non-null, since its text is read before anything else.
        setText(sizeInfo.getSizeText());
        m_drawable.setSizeInfo(sizeInfo);
        updatePadding();
    }
}
