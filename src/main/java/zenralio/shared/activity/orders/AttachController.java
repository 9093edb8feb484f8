package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import orders.AttachOrderDisplayStatus;
import orders.OrderRulesType;

/**
 * A ticket control that attaches an order part (attached orders, their details) to the order being entered.
 * It holds an AttachOrderDisplayStatus as its value, shows or hides its view (the panel), and tells the host
 * when the user attaches or detaches.
 */
public abstract class AttachController {

    private final View m_view;
    private final ClickIgnoreWhilePendingListener.Callback m_callback;
    private final AttachSource m_source;
    private Object m_value;

    public AttachController(View view, Activity activity, ClickIgnoreWhilePendingListener.Callback callback, AttachSource source) {
        m_view = view;
        m_callback = callback;
        m_source = source;
    }

    /** Whether the control keeps its status when an order without one is bound. */
    public abstract boolean isDetachable();

    public abstract AttachOrderDisplayStatus getStatus();

    public ClickIgnoreWhilePendingListener.Callback getCallback() {
        return m_callback;
    }

    /** Whether the control takes part in orders of the given rules type; by default in all. */
    public boolean isRuleApplicable(OrderRulesType type) {
        return true;
    }

    /** Available while the field it hangs on is shown (or when it hangs on none). */
    public boolean isAvailable() {
        return m_source == null || m_source.isVisible();
    }

    public Object getValue() {
        return m_value;
    }

    public void setValue(Object value) {
        m_value = value;
    }

    /** Fills the control from the order (a preview); subclasses read their status from it. */
    public void bindData(Object value) {
    }

    public String formatValue(Object value) {
        return value == null ? null : value.toString();
    }

    /** Brings the panel in line with the control's availability. */
    public void refresh() {
        if (!isAvailable()) {
            setPanelVisible(false);
        }
    }

    public void setPanelVisible(boolean visible) {
        m_view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The ticket gained or lost the input focus. */
    public void onFocusChanged(boolean focused) {
    }
}
