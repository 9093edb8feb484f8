package zenralio.shared.activity.orders;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import control.Record;

import orders.OrderForm;
import orders.OrderPreview;
import orders.OrderRulesResponse;

import utils.PrefixedLogger;

/**
 * A ticket field whose value is one of a list of items, each a time in force (OrderForm), picked in its input view.
 * The field keeps whether the user edited it; items the field does not allow stay listed but can't be picked.
 */
public abstract class BaseEntryField extends OrderField {

    protected final PrefixedLogger logger;
    private final OrderEntryActivity m_host;
    private final View m_inputView;
    private final List m_items;
    private boolean m_edited;
    private boolean m_disabled;

    public BaseEntryField(OrderEntryDataHolder dataHolder, OrderEntryActivity host, ArrayList values, View inputView,
                          BaseOrderField.FieldDescriptor details, String logName) {
        super(dataHolder, host != null ? host.getActivity() : null, null, inputView, 0,
              inputView != null ? inputView.getId() : 0, 0, 0, 0, 0, details);
        m_items = values;
        m_host = host;
        m_inputView = inputView;
        logger = new PrefixedLogger(logName + ": ");
    }

    public OrderEntryDataHolder getHolder() {
        return getDataHolder();
    }

    public OrderEntryActivity getHost() {
        return m_host;
    }

    /** The fragment whose view holds the field's input, or null when the view is in none. */
    public Fragment getFragment() {
        try {
            return m_inputView != null ? FragmentManager.findFragment(m_inputView) : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** The rules of the ticket (the data holder's), or the field's own when it has no holder. */
    public OrderRulesResponse getRulesResponse() {
        OrderEntryDataHolder holder = getHolder();
        return holder != null && holder.orderRulesResponse() != null ? holder.orderRulesResponse() : getOrderRules();
    }

    /** The contract the ticket is for. */
    public Record getRecord() {
        return m_host != null ? m_host.getRecordOrSnapshot() : null;
    }

    // ---- the value ----

    /** The items to choose from. */
    public List getItems() {
        return m_items;
    }

    @Override
    public String formatValue(Object value) {
        if (value instanceof OrderForm) {
            return ((OrderForm) value).tif() != null ? ((OrderForm) value).tif().displayName() : "";
        }
        return value == null ? "" : value.toString();
    }

    /** The user picked newValue in place of oldValue. */
    public void onItemChanged(Object oldItem, Object newItem) {
        onItemSet(oldItem, newItem);
    }

    /** The value changed from oldItem to newItem: the owner hears it. */
    public void onItemSet(Object oldItem, Object newItem) {
        if (getDescriptor() instanceof ClickIgnoreWhilePendingListener.ValueChangeListener) {
            ((ClickIgnoreWhilePendingListener.ValueChangeListener) getDescriptor()).onValueChanged(this, newItem);
        }
    }

    /** The user picked an item: it becomes the value (when the field may change and allows it) and counts as an edit. */
    public void pick(Object item) {
        if (!canChange() || !isSelectable(item)) {
            return;
        }
        Object old = getValue();
        setValue(item);
        m_edited = true;
        onItemChanged(old, item);
    }

    public boolean wasEdited() {
        return m_edited;
    }

    /** Puts back the edited flag read before a change the user did not make. */
    public void restoreEdited(boolean edited) {
        m_edited = edited;
    }

    /** The value is set and the field does not allow it (a custom value counts as allowed only where the field supports one). */
    public boolean isValueInvalid() {
        Object value = getValue();
        return value != null && (!isSelectable(value) || (!supportsCustomValue() && hasCustomTif()));
    }

    /** The value is none of the listed items. */
    public boolean hasCustomTif() {
        Object value = getValue();
        List items = getItems();
        return value != null && items != null && !items.isEmpty() && !items.contains(value);
    }

    /** A value outside the items may be kept. */
    public boolean supportsCustomValue() {
        return true;
    }

    /** The message shown under the field; null: none. */
    public String getErrorMessage() {
        return null;
    }

    // ---- the order's value of the field ----

    /** The field's value in the order. */
    public Object getTifValue(OrderPreview orderDetails) {
        return null;
    }

    /** The value the field takes from the order. */
    public Object resolveTifValue(OrderPreview orderDetails) {
        return getTifValue(orderDetails);
    }

    /** The field's value in the order as the order keeps it. */
    public Object getRawTifValue(OrderPreview orderDetails) {
        return getTifValue(orderDetails);
    }

    // ---- state ----

    /** The ticket allows the field to be used. */
    public boolean isEnabled() {
        return true;
    }

    /** The ticket does not allow the field, or the field was disabled (setEnabledState). */
    public boolean isDisabled() {
        return m_disabled || !isEnabled();
    }

    @Override
    public void setEnabledState(boolean enabled) {
        m_disabled = !enabled;
        super.setEnabledState(enabled);
    }

    public boolean isLocked() {
        return isDisabled();
    }

    public boolean isOptionLocked() {
        return isLocked();
    }

    public boolean canChange() {
        return !isLocked();
    }

    /** The order may go out with the field's value. */
    public boolean isOrderAllowed() {
        return true;
    }

    /** The field's value may be chosen for the order. */
    public boolean isTifAllowed() {
        return true;
    }

    /** The ticket needs a value in this field. */
    public boolean isRequiredTif() {
        return getRequirement() == Requirement.REQUIRED;
    }

    /** Refreshes the field from the ticket: the items (with the current value kept in them) and the value shown. */
    public void updateState() {
        if (getItems() != null) {
            injectCurrentValue(getItems());
        }
        refreshView();
    }

    // ---- the items ----

    public boolean isSelectable(Object value) {
        return value instanceof OrderForm ? isItemValid((OrderForm) value) : value != null;
    }

    /** A non-empty item. */
    public boolean isItemValid(OrderForm item) {
        return !OrderForm.isEmpty(item);
    }

    /** The current value may be added to the items. */
    public boolean isInjectable() {
        return true;
    }

    /** The order the items are listed in; null: as given. */
    public Comparator<OrderForm> getComparator() {
        return null;
    }

    /** Sorts the items (with any value a subclass added to them). */
    @SuppressWarnings("unchecked")
    public void injectCurrentValue(List values) {
        Comparator<OrderForm> comparator = getComparator();
        if (comparator != null && values != null) {
            Collections.sort(values, comparator);
        }
    }
}
