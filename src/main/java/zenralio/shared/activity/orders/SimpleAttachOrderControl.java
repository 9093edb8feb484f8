/*
 * Holds a single attached flag for a button-driven control and exposes it as one of two fixed
 * status objects, displayed or hidden. Every click sets the displayed status, marking the control
 * attached, and reports the new flag to the host callback. Any status write maps HIDDEN_CONTROLS
 * or null to detached and every other status to attached. It shows its own panel only while
 * detached. AttachOrderControl reads isAttached to decide its own visibility and calls
 * setAttached(true) when bound to an expanded status.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import orders.AttachOrderDisplayStatus;
import orders.OrderRulesType;

/**
 * Controller whose view toggles the attached state on click.
 */
public abstract class SimpleAttachOrderControl extends AttachController {
    private boolean attached;
    private AttachOrderDisplayStatus hiddenStatus;
    private AttachOrderDisplayStatus displayedStatus;

    public SimpleAttachOrderControl(View button, Activity by, ClickIgnoreWhilePendingListener.Callback host, AttachSource source) {
        super(button, by, host, source);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttached();
            }
        });
        hiddenStatus = new AttachOrderDisplayStatus(AttachOrderDisplayStatus.Status.HIDDEN_CONTROLS, null);
        displayedStatus = new AttachOrderDisplayStatus(AttachOrderDisplayStatus.Status.DISPLAYED_CONTROLS, null);
    }

    @Override
    public boolean isDetachable() {
        // Never detachable, so this control cannot keep its status when data carries none.
        return false;
    }

    @Override
    public boolean isRuleApplicable(OrderRulesType type) {
        // Only price-cap rule changes are excluded; ON_RESUME still applies here.
        return !OrderRulesType.priceCapChange(type);
    }

    private void toggleAttached() {
        // Always sets the displayed status, so a click attaches and never detaches; attached is
        // true by the time the callback runs.
        setStatus(displayedStatus);
        getCallback().onStateChanged(this, attached);
    }

    @Override
    public AttachOrderDisplayStatus getStatus() {
        // Returns one of the two shared instances, so callers that mutate the result change what
        // later calls return.
        return attached ? displayedStatus : hiddenStatus;
    }


    public boolean isAttached() {
        return attached;
    }

    public void setStatus(AttachOrderDisplayStatus status) {
        if (status != null) {
            switch (status.getStatus()) {
                case HIDDEN_CONTROLS:
                    attached = false;
                    break;
                default:
                    attached = true;
                    break;
            }
        } else {
            attached = false;
        }
        // The panel shows only while detached, so an attached control hides its own button row.
        setPanelVisible(!attached);
    }
    public void setAttached(boolean value) {
        setStatus(value ? displayedStatus : hiddenStatus);
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        // Gaining focus clears the flag, while losing focus keeps it; for example, focused=true
        // makes attached false. The panel visibility is not changed here.
        attached = !focused & attached;
    }

    @Override
    public void setValue(Object o) {
        setStatus((AttachOrderDisplayStatus) o);
    }
}
