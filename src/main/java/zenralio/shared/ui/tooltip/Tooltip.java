package zenralio.shared.ui.tooltip;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tooltip shown as an overlay view inside a container (usually the activity's content frame),
 * placed next to an anchor view. Its life: CREATED, then SHOWING / HIDDEN, then DISMISSED.
 */
public abstract class Tooltip {

    public enum State {
        CREATED, SHOWING, HIDDEN, DISMISSED
    }

    private final Context m_context;
    private final int m_gravity;
    private View m_contentView;
    private ViewGroup m_container;
    private State m_state = State.CREATED;
    private Runnable m_dismissAction;

    protected Tooltip(Context context, int gravity) {
        m_context = context;
        m_gravity = gravity;
    }

    /** Builds the view the tooltip shows; called once. */
    protected abstract View createContentView(Context context);

    public static void show(ViewGroup container, Tooltip tooltip, View anchor) {
        if (tooltip != null) {
            tooltip.show(container, anchor);
        }
    }

    public Context getContext() {
        return m_context;
    }

    public int getGravity() {
        return m_gravity;
    }

    public View getContentView() {
        if (m_contentView == null) {
            m_contentView = createContentView(m_context);
        }
        return m_contentView;
    }

    public State getState() {
        return m_state;
    }

    /** Adds the tooltip to the container next to the anchor. A dismissed tooltip stays dismissed. */
    public void show(ViewGroup container, View anchor) {
        if (m_state == State.DISMISSED || container == null) {
            return;
        }
        final View content = getContentView();
        if (content.getParent() != container) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        m_container = container;
        content.setVisibility(View.VISIBLE);
        m_state = State.SHOWING;
        updatePosition(container, anchor);
    }

    /** Places the tooltip above or below the anchor (by the vertical gravity), aligned to its start or end. */
    public void updatePosition(ViewGroup container, View anchor) {
        final View content = getContentView();
        if (container == null || anchor == null || content.getParent() != container) {
            return;
        }
        final Rect anchorRect = new Rect();
        anchor.getDrawingRect(anchorRect);
        try {
            container.offsetDescendantRectToMyCoords(anchor, anchorRect);
        } catch (IllegalArgumentException notADescendant) {
            int[] a = new int[2];
            int[] c = new int[2];
            anchor.getLocationInWindow(a);
            container.getLocationInWindow(c);
            anchorRect.set(a[0] - c[0], a[1] - c[1], a[0] - c[0] + anchor.getWidth(), a[1] - c[1] + anchor.getHeight());
        }
        // measured here: a tooltip just added is not laid out yet (its size would read 0)
        content.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        final int height = content.getMeasuredHeight();
        final int width = content.getMeasuredWidth();
        final int vertical = m_gravity & Gravity.VERTICAL_GRAVITY_MASK;
        final float y = vertical == Gravity.TOP && anchorRect.top >= height ? anchorRect.top - height : anchorRect.bottom;
        final int horizontal = Gravity.getAbsoluteGravity(m_gravity, container.getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        final float x;
        if (horizontal == Gravity.RIGHT) {
            x = Math.max(0, anchorRect.right - width);
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            x = Math.max(0, anchorRect.centerX() - width / 2f);
        } else {
            x = anchorRect.left;
        }
        content.setX(x);
        content.setY(y);
    }

    /** Hides the tooltip, which can be shown again. */
    public void hide() {
        if (m_state == State.SHOWING) {
            getContentView().setVisibility(View.GONE);
            m_state = State.HIDDEN;
        }
    }

    /** Removes the tooltip for good and runs the dismiss action once. */
    public void dismiss() {
        if (m_state == State.DISMISSED) {
            return;
        }
        if (m_contentView != null && m_contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) m_contentView.getParent()).removeView(m_contentView);
        }
        m_container = null;
        m_state = State.DISMISSED;
        final Runnable action = m_dismissAction;
        m_dismissAction = null;
        if (action != null) {
            action.run();
        }
    }

    public void setDismissAction(Runnable dismissAction) {
        m_dismissAction = dismissAction;
    }

    public void setOnDismiss(Runnable onDismiss) {
        setDismissAction(onDismiss);
    }

    protected ViewGroup container() {
        return m_container;
    }
}
