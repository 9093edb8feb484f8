/*
 * Order type field of the impact ticket: it builds its choices from the rules response, keeps the
 * chosen type in an OrderParamValueHolder and shows that type's display name in the editor. The
 * options are the rule types that pass typeFilter, which allows market, limit and stop for a new
 * order, and for a modified order only the working type and its alias from typeAliases. Values
 * applied through applyValue pass through reconcileWithEntries, which swaps an incoming holder for
 * the matching entry so the stored value is one of the current choices. Entries are rebuilt
 * whenever rules arrive, and built on demand when an order preview comes first.
 */
package app.order.entry;

import app.orders.editor.OrderEditorState;

import zenralio.app.R;
import zenralio.shared.activity.orders.BaseOrderEntryDataHolder;
import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.ParamEditor;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orders.Order;
import orders.OrderFieldType;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import strings.StringUtils;

import utils.ArrayUtils;
import utils.Logger;
import utils.ObjectFilter;

public class ImpactOrderTypeInput extends OrderEntryEditor {
    // for a working order: the other type it may be switched to
    public static final Map typeAliases = ImpactOrderTypeInput.buildTypeAliases();
    /**
     * The holder value used when no entry matches: an order built from the EMPTY token's key.
     */
    public static final Order defaultType = new Order(OrderTypeToken.EMPTY.getKey());
    public static final List selectableTypes = Arrays.asList(new OrderTypeToken[]{OrderTypeToken.MARKET, OrderTypeToken.LIMIT, OrderTypeToken.STOP});
    /**
     * Used by getOptions; because it reads the current holder on every test, the option list
     * depends on the value held at that moment.
     */
    public final ObjectFilter typeFilter = candidate -> isAcceptedType((Order) candidate);

    public ImpactOrderTypeInput(OrderEditorState context, EditorRow alertHost) {
        super(context, alertHost);
    }

    /**
     * Maps a candidate holder onto the matching element of entries. Worked: with entries [MARKET,
     * LIMIT], a holder equal to the LIMIT entry returns that list element; a null holder, a null
     * or empty list, or a holder not in the list falls back to a fresh default holder. If the
     * chosen holder's type compares equal to EMPTY, a working order keeps the original candidate
     * and any other order keeps the default, each with a logged warning.
     */
    public static OrderParamValueHolder reconcileHolder(OrderParamValueHolder current, List entries, boolean isWorking) {
        OrderParamValueHolder reconciled = new OrderParamValueHolder(defaultType);
        int index = !(current != null && !Logger.isEmpty(entries)) ? -1 : entries.indexOf(current);
        if (index >= 0) {
            reconciled = (OrderParamValueHolder) entries.get(index);
        }
        // A null order value, or any type other than EMPTY, is returned as found with no further
        // checks.
        if (reconciled.getValue() == null || !StringUtils.areEqual(((Order) reconciled.getValue()).getType(), OrderTypeToken.EMPTY)) {
            return reconciled;
        } else if (isWorking) {
            Logger.warning(String.format("ImpactOrderType.syncWithRange: %s is out of range %s but keep orig since working order.", current, entries));
            return current;
        } else {
            Logger.warning(String.format("ImpactOrderType.syncWithRange: %s is out of range %s keep NULL", current, entries));
            return reconciled;
        }
    }

    public static Map buildTypeAliases() {
        Map map = new HashMap();
        map.put(OrderTypeToken.MARKET, OrderTypeToken.LIMIT);
        map.put(OrderTypeToken.STOP, OrderTypeToken.LIMIT);
        return map;
    }

    @Override
    public ParamEditor createEditor(EditorRow alertHost) {
        return new OrderTypeEditor(Oe2EditorType.ORDER_TYPE, this, alertHost);
    }

    @Override
    public OrderFieldType getParam() {
        return BaseOrderEntryDataHolder.ORDER_TYPE_PARAM;
    }

    @Override
    public List getOptions() {
        // The rule-provided order types are filtered through typeFilter, so the list changes with
        // modify mode and with the current value.
        return ArrayUtils.filter(this.getRulesResponse().getRules(true), this.typeFilter);
    }

    @Override
    public void applyOrder(OrderPreview preview) {
        // Entries are built here when empty, so the reconciling below has choices to match
        // against.
        if (Logger.isEmpty(this.getEntries())) {
            this.setEntries(this.buildHolders());
        }

        Object value = preview.getOrderTypeValue();
        if (value instanceof Order) {
            this.setValue(this.reconcileWithEntries(new OrderParamValueHolder((Order) value)));
        } else if (value instanceof OrderTypeToken) {
            OrderTypeToken token = (OrderTypeToken) value;
            Order ord = null;
            // An empty token leaves the order null, so the holder carries no type into
            // reconciling.
            if (!OrderTypeToken.isEmpty(token)) {
                Order lastType = new Order(token.getKey());
                ord = lastType;
            }
            this.setValue(this.reconcileWithEntries(new OrderParamValueHolder(ord)));
        } else {
            // Any other non-blank value is looked up by key or display name through
            // valueFromString without reconciling; a null or blank value gives a holder with no
            // order.
            this.setValue(value != null && !StringUtils.isEmpty(value.toString()) ? this.valueFromString(value.toString()) : new OrderParamValueHolder(null));
        }

    }

    @Override
    public int getFocusViewId() {
        return R.id.hidden_focus_requester;
    }

    @Override
    public String valueToText(Object value) {
        return this.typeName((OrderParamValueHolder) value);
    }

    public final List buildHolders() {
        List holders = new ArrayList();
        for (Object option : this.getOptions()) {
            holders.add(new OrderParamValueHolder((Order) option));
        }
        return holders;
    }

    public final OrderParamValueHolder getCurrentHolder() {
        // In modify mode the working order from the ticket's order details takes priority; the
        // stored value is used when there are no details or no order.
        if (!this.isModifyMode()) {
            return (OrderParamValueHolder) this.getCurrentValue();
        } else {
            OrderPreview.OrderDetails details = this.getContext().getOrderDetails();
            Order order = details != null ? details.getOrder() : null;
            return order != null ? new OrderParamValueHolder(order) : (OrderParamValueHolder) this.getCurrentValue();
        }
    }

    @Override
    public OrderParamValueHolder valueFromString(String optLabel) {
        // Requires entries to be set (applyOrder builds them first) and returns the first entry
        // whose type key or display name equals the label.
        for (OrderParamValueHolder entry : (List<OrderParamValueHolder>) this.getEntries()) {
            OrderTypeToken type = ((Order) entry.getValue()).getType();
            if (StringUtils.stringsEqual(type.getKey(), optLabel) || StringUtils.stringsEqual(type.getDisplayName(), optLabel)) {
                return entry;
            }
        }
        // When nothing matches, a holder with an EMPTY-type order is returned instead of null.
        return new OrderParamValueHolder(new Order(OrderTypeToken.EMPTY.getKey()));
    }

    public String typeName(OrderParamValueHolder hld) {
        Order order = (Order) hld.getValue();
        return order != null ? order.getType().getDisplayName() : "";
    }

    public boolean isSelectableHolder(OrderParamValueHolder hld) {
        Order order = hld != null ? (Order) hld.getValue() : null;
        // Only MARKET, LIMIT and STOP count as selectable; a null holder or a holder with no order
        // is not.
        return order != null && selectableTypes.contains(order.getType());
    }

    public final boolean isAcceptedType(Order order) {
        OrderParamValueHolder currentHolder = this.getCurrentHolder();
        this.getContext().getSession();
        // Worked: when modifying a working MARKET order, MARKET passes and LIMIT passes through
        // typeAliases; a working LIMIT order has no alias entry, so only LIMIT passes. New orders,
        // and modify mode with no current type, fall back to selectableTypes.
        if (this.isModifyMode() && !OrderParamValueHolder.isEmpty(currentHolder)) {
            Order current = (Order) currentHolder.getValue();
            OrderTypeToken type = current != null ? current.getType() : OrderTypeToken.EMPTY;
            if (StringUtils.areEqual(type, order.getType())) {
                return true;
            } else {
                OrderTypeToken alias = (OrderTypeToken) typeAliases.get(type);
                return StringUtils.areEqual(alias, order.getType());
            }
        } else {
            return selectableTypes.contains(order.getType());
        }
    }

    public void setHolder(OrderParamValueHolder update) {
        // The candidate is reconciled first, so the stored value and the displayed text refer to
        // the same entry; super.applyValue stores it and recomputes validity without re-entering
        // this class's override.
        OrderParamValueHolder candiate = reconcileWithEntries(update);
        super.applyValue(candiate);
        Order order = candiate != null ? (Order) candiate.getValue() : null;
        OrderEditorBase editor = this.getEditor();
        if (editor != null) {
            editor.setText(order != null ? order.getType().getDisplayName() : "");
        }
    }

    public final OrderParamValueHolder reconcileWithEntries(OrderParamValueHolder candiate) {
        // The context's amendable flag serves as the working-order flag, which decides whether an
        // unmatched type is kept.
        return reconcileHolder(candiate, this.getEntries(), this.getContext().isAmendable());
    }

    @Override
    public boolean isValid(Object value) {
        return this.isSelectableHolder((OrderParamValueHolder) value);
    }

    @Override
    public void onStateChanged() {
        // The row is shown only while the ticket's input is invalid.
        this.setVisible(!this.getContext().isInputValid());
    }

    @Override
    public void setRulesResponse(OrderRulesResponse rulesResponse) {
        super.setRulesResponse(rulesResponse);
        // Options depend on the rules, so the holder list is rebuilt each time new rules arrive.
        this.setEntries(this.buildHolders());
    }

    @Override
    public void applyValue(Object value) {
        // Routing through setHolder means updateValue and selectValue also reconcile the value and
        // refresh the editor text.
        this.setHolder((OrderParamValueHolder) value);
    }

    @Override
    public void setEntries(List entries) {
        super.setEntries(entries);
        Logger.debug("ImpactOrderType.setData:" + entries);
    }
}
