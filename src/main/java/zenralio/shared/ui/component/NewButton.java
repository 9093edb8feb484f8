package zenralio.shared.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.resources.ids.AttrIds2;

/**
 * A button that lays its text out in {@link #onLayoutText(int, int)} whenever its size changes:
 * subclasses fit the text into {@link #getAvailableWidth()}, shrinking it no further than
 * {@link #getMinTextSize()}. It reads its attributes (styleable NewButton) in
 * {@link #readAttributes(TypedArray)} and keeps the canvas of the current draw for what
 * subclasses draw over the text.
 */
public class NewButton extends AppCompatButton {
    private float m_fixedTextSize;
    private int m_availableWidth;
    private float m_minTextSize;
    private Canvas m_canvas;

    public NewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds2.newButton);
        try {
            readAttributes(attributes);
        } finally {
            attributes.recycle();
        }
    }

    /** Reads the NewButton attributes; without a minimum the text keeps its size. */
    public void readAttributes(TypedArray attrS) {
        m_minTextSize = attrS.getDimension(AttrIds2.newButtonMinTextSize, getTextSize());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onLayoutText(w, h);
    }

    /** Lays the text out for the button's new size: the plain button gives it the room inside its padding. */
    public void onLayoutText(int width, int height) {
        setAvailableWidth(width - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        m_canvas = canvas;
        super.onDraw(canvas);
    }

    /** The canvas of the draw in progress (null before the first draw). */
    public Canvas getCanvas() {
        return m_canvas;
    }

    /** The text size the layout starts from; 0 until a subclass records it. */
    public float getFixedTextSize() {
        return m_fixedTextSize;
    }

    public void setFixedTextSize(float size) {
        m_fixedTextSize = size;
    }

    public int getAvailableWidth() {
        return m_availableWidth;
    }

    public void setAvailableWidth(int width) {
        m_availableWidth = width;
    }

    public float getMinTextSize() {
        return m_minTextSize;
    }

    /** The colour of the enabled text. */
    public int getLinkColor() {
        return getTextColors().getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
    }

    /** The colour the text has when the button is disabled. */
    public int getDisabledColor() {
        return getTextColors().getColorForState(new int[]{-android.R.attr.state_enabled}, getCurrentTextColor());
    }
}
