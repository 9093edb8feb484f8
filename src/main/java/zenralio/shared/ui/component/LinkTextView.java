package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose URL spans open when tapped (through LinkTouchHandler). A link-click callback
 * runs first and, when it consumes the click, replaces opening the URL.
 */
public class LinkTextView extends TextView {
    private final LinkTouchHandler m_linkHandler;

    public LinkTextView(Context context) {
        this(context, null);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_linkHandler = new LinkTouchHandler(this);
    }

    public LinkTouchHandler linkHandler() {
        return m_linkHandler;
    }

    public void linkClickCallback(Runnable callback, boolean consumeClick) {
        m_linkHandler.setPreClickAction(callback, consumeClick);
    }

    /** Shows the text's links without underlines. */
    public void stripUnderLines() {
        m_linkHandler.replaceUrlSpans();
    }
}
