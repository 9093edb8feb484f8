/*
 * Button variant that fits its text into the width left beside an optional right-hand chevron,
 * which is drawn when the showChevron attribute is set.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import zenralio.shared.util.BaseUIUtil;

import app.resources.ids.AttrIds2;

public class LinkButton extends NewButton {
    public final Chevron chevron = new Chevron();
    public boolean showChevron;

    public LinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void readAttributes(TypedArray attrS) {
        super.readAttributes(attrS);
        showChevron = attrS.getBoolean(AttrIds2.linkButtonShowChevron, false);
    }

    @Override
    public void onLayoutText(int width, int height) {
        // The text size seen on the first layout is cached and restored on later layouts, so each
        // fit starts from the same size.
        if (getFixedTextSize() == 0) {
            setFixedTextSize(getPaint().getTextSize());
        } else {
            getPaint().setTextSize(getFixedTextSize());
        }
        // Half the height is reserved on the right, matching the chevron centred half a height in
        // from the right edge.
        int availW = width - (Math.round(height / 2));
        setAvailableWidth(availW);
        if (!isInEditMode()) {
            BaseUIUtil.fitText(LinkButton.this, getText(), getAvailableWidth(), (int) getMinTextSize(), getMaxLines());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showChevron) {
            drawChevron();
        }
    }

    public final void drawChevron() {
        // The chevron box is 2*half wide and centred at (width - height/2, height/2); height 50
        // and width 300 give half 10 and bounds 265,15,285,35.
        int half = Math.round(getHeight() / 5);
        int end = Math.round(getWidth() - getHeight() / 2);
        int mid = Math.round(getHeight() / 2);
        if (isEnabled()) {
            chevron.setColor(getLinkColor());
        } else {
            chevron.setColor(getDisabledColor());
        }
        chevron.setDirection(Chevron.Direction.RIGHT);
        chevron.setBounds(end - half, mid - half, end + half, mid + half);
        chevron.draw(getCanvas());
    }
}
