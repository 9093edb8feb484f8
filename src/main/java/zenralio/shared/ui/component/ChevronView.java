/*
 * Shows a single Chevron drawable that this view owns and installs as its image at construction,
 * tinted gray by default. Direction and colour changes pass straight through to that drawable, and
 * a direction change also invalidates the view so it redraws.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view showing a Chevron, e.g. the expand/collapse mark of a panel header.
 */
public class ChevronView extends ImageView {
    private final Chevron m_chevron = new Chevron();

    public ChevronView(Context context) {
        this(context, null);
    }

    public ChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_chevron.setColor(Color.GRAY);
        setImageDrawable(m_chevron);
    }

    public Chevron.Direction getDirection() {
        return m_chevron.getDirection();
    }

    public void setDirection(Chevron.Direction direction) {
        m_chevron.setDirection(direction);
        // The drawable changed in place, so the view has to be asked to redraw.
        invalidate();
    }

    public void setColor(int color) {
        m_chevron.setColor(color);
    }
}
