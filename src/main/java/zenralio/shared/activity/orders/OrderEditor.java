package zenralio.shared.activity.orders;

import orders.OrderPreview;
import orders.OrderRulesType;

/**
 * One editor of the impact ticket as its data holder walks them: whether the user changed it, and
 * whether an order preview of a given rules type is taken into it.
 */
public interface OrderEditor {

    /** Told of each value the user gives an editor (sender: the editor, value: its new holder). */
    interface ManagedOrderChangeCallback {
        void onChange(Object sender, Object value);
    }

    /** Whether the user changed the value since it was last set from the order. */
    boolean isModified();

    /** Marks the value as changed by the user (presets or a restored secondary order count as changes). */
    void setModified(boolean modified);

    /** Whether previews of this rules type are computed from this editor's value. */
    boolean isAffectedBy(OrderRulesType type);

    /** Whether this editor still takes a preview of a rules type that it affects. */
    boolean shouldApply(OrderRulesType type);

    /** Takes the order's values from a preview. */
    void applyPreview(OrderPreview preview);
}
