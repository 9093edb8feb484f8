/*
 * Keeps an attach-order switch and the AttachOrderDisplayStatus held as this controller's value in
 * step with each other. Touching the switch rewrites that status object in place, and clicking the
 * switch reports the new checked state to the host callback. Data binding reads a status from the
 * preview through the subclass's extractStatus. An expanded status also marks the companion
 * SimpleAttachOrderControl as attached. Visibility of this row and its details view follows that
 * companion: it shows only while the companion reports attached and this control is available.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import orders.AttachOrderDisplayStatus;
import orders.OrderPreview;
import orders.OrderRulesType;

public abstract class AttachOrderControl extends AttachController {
    private final SwitchCompat attachSwitch;
    private final SimpleAttachOrderControl baseController;
    private final View detailsView;

    public AttachOrderControl(View root, int switchId, View detailsView, SimpleAttachOrderControl baseController, Activity by, ClickIgnoreWhilePendingListener.Callback host, AttachSource source) {
        super(root, by, host, source);
        this.baseController = baseController;
        attachSwitch = (SwitchCompat) root.findViewById(switchId);
        attachSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mutates the status object already stored as the value rather than storing a new
                // one, so anyone holding that object sees the change.
                AttachOrderDisplayStatus status = (AttachOrderDisplayStatus) AttachOrderControl.this.getValue();
                status.setStatus(isChecked ?
                        AttachOrderDisplayStatus.Status.ATTACHED_ORDER :
                        AttachOrderDisplayStatus.Status.DISPLAYED_CONTROLS);
            }
        });

        attachSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when its click handler runs, so isChecked()
                // reports the state the user just chose.
                getCallback().onStateChanged(AttachOrderControl.this, attachSwitch.isChecked());
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes taps anywhere on the row through the switch, so the toggle, the status
                // rewrite and the host notification happen exactly as for a direct tap.
                attachSwitch.performClick();
            }
        });
        this.detailsView = detailsView;
        // The listeners are installed before this call, so the initial setChecked can already fire
        // the change listener; applyStatus restores the requested HIDDEN_CONTROLS afterwards.
        applyStatus(new AttachOrderDisplayStatus(AttachOrderDisplayStatus.Status.HIDDEN_CONTROLS, null));

    }

    @Override
    public void bindData(Object value) {
        super.bindData(value);
        // The subclass may return either a serialized String, which is parsed, or a ready status
        // object; anything else leaves displayStatus null.
        Object statusObj = extractStatus((OrderPreview) value);
        AttachOrderDisplayStatus displayStatus = null;
        if (statusObj instanceof String) {
            displayStatus = AttachOrderDisplayStatus.parse((String) statusObj);
        } else if (statusObj instanceof AttachOrderDisplayStatus){
            displayStatus = (AttachOrderDisplayStatus) statusObj;
        }
        // A detachable control keeps its current status when the preview carries none, while a
        // non-detachable one falls through and is reset to hidden controls by applyStatus(null).
        if (displayStatus == null && isDetachable()) {
            return;
        }
        applyStatus(displayStatus);
        if (displayStatus != null) {
            AttachOrderDisplayStatus.Status status = displayStatus.getStatus();
            // Only an expanded status pushes attached=true to the companion; a collapsed status
            // does not detach it here.
            if (status.attachOrderExpanded()) {
                baseController.setAttached(true);
            }
        }
    }

    public abstract Object extractStatus(OrderPreview forPreview);
    public String statusToText(AttachOrderDisplayStatus status) {
        return status.toString();
    }
    @Override
    public AttachOrderDisplayStatus getStatus() {
        return (AttachOrderDisplayStatus) getValue();
    }

    @Override
    public boolean isRuleApplicable(OrderRulesType type) {
        // Rule updates for ON_RESUME and for any price-cap change are not applied to this control.
        return type != OrderRulesType.ON_RESUME && !OrderRulesType.priceCapChange(type);
    }

    @Override
    public String formatValue(Object o) {
        return statusToText((AttachOrderDisplayStatus) o);
    }

    public boolean isAttached() {
        return attachSwitch.isChecked();
    }


    public void applyStatus(AttachOrderDisplayStatus status) {
        if (status == null) {
            status = new AttachOrderDisplayStatus(AttachOrderDisplayStatus.Status.HIDDEN_CONTROLS, null);
        }
        super.setValue(status);
        AttachOrderDisplayStatus.Status requested = status.getStatus();
        // setChecked fires the change listener when the state flips. For example, if the switch is
        // checked and HIDDEN_CONTROLS is requested, the listener rewrites the status to
        // DISPLAYED_CONTROLS before the next line puts HIDDEN_CONTROLS back.
        attachSwitch.setChecked(requested.attachOrderExpanded());
        // The listener may have rewritten the status; keep the one that was asked for.
        status.setStatus(requested);
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        AttachOrderDisplayStatus status = getStatus();
        // An attached order falls back to hidden controls.
        if (status.getStatus() == AttachOrderDisplayStatus.Status.ATTACHED_ORDER) {
            status.setStatus(AttachOrderDisplayStatus.Status.HIDDEN_CONTROLS);
            applyStatus(status);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Both conditions are re-evaluated on every refresh, so detaching the companion hides this
        // row at the next refresh.
        boolean isVisible = isAvailable() && baseController.isAttached();

        setPanelVisible(isVisible);
    }

    @Override
    public void setPanelVisible(boolean visible) {
        super.setPanelVisible(visible);
        // The details view is hidden with GONE rather than INVISIBLE, so it takes no layout space
        // while the panel is hidden.
        detailsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setValue(Object o) {
        // Routes every external value write through applyStatus so the switch always matches; a
        // null value becomes hidden controls.
        applyStatus((AttachOrderDisplayStatus) o);
    }

}
