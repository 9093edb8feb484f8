/*
 * Base for the ticket's order field editors: it holds the current value, the latest rules
 * response, the option entries and the row view, and exposes them through BaseOrderParam and
 * OrderEditor. Values arrive in three ways: applyValue stores and revalidates without notifying,
 * updateValue applies only a value that differs and then marks the change and tells the listener,
 * and replaceValue does all of this unconditionally without going through applyValue. Validity is
 * recomputed after each store and is true whenever the context is trade-ready. Visibility is the
 * row view's visibility, and OrderRulesResponse.createDefault() stands in while no rules have been
 * set.
 */
package app.order.entry;

import android.view.View;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.BaseOrderParam;
import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderEditor;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.activity.orders.ParamEditor;
import zenralio.shared.util.DismissableDialog;

import java.util.Collections;
import java.util.List;

import orders.CostReportInfo;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderRulesType;

import strings.StringUtils;

import utils.Logger;

public abstract class OrderEntryEditor extends BaseOrderParam implements DismissableDialog, OrderEditor {
    public Object value;

    public OrderRulesResponse orderRules;
    public List entries;
    public final OrderEditorState context;
    public final View view;

    public OrderEntryEditor(OrderEditorState context, EditorRow alertHost) {
        super(alertHost);
        this.context = context;
        this.view = alertHost.getRowView();
        // Only an OrderEditorBase editor receives the ticket state; other editor types are left as
        // they are.
        ParamEditor currentEditor = getEditor();
        if (currentEditor instanceof OrderEditorBase) {
            ((OrderEditorBase) currentEditor).setEditorState(context);
        }
    }

    @Override
    public ParamEditor createEditor(EditorRow alertHost) {
        // The default editor has a null editor type; subclasses that need a specific type override
        // this method.
        return new OrderEditorBase(null, this, alertHost);
    }

    public List getOptions() {
        // No options by default, so the single-option lock in setReadOnly never applies to fields
        // that don't override this.
        return Collections.emptyList();
    }

    public void applyIncrement(boolean inc) {
        // Only logs an error; the value stays unchanged.
        Logger.error(this.getClass().getName() + " doesn't support applyIncrement");
    }

    @Override
    public void applyValue(Object value) {
        this.value = value;
        this.updateValidity();
    }

    @Override
    public void updateValidity() {
        // A trade-ready context makes the field valid whatever its value.
        this.setValid(this.context.isTradeReady() || this.isValid(this.getCurrentValue()));
    }

    public final void replaceValue(Object value) {
        // Skips the equality check and any applyValue override, so subclass display updates do not
        // run; it still marks the change, notifies the listener and revalidates.
        this.value = value;
        this.setChanged(true);
        this.notifyListener(value);
        this.updateValidity();
    }

    public void updateValue(Object value) {
        // Values that StringUtils.areEqual finds equal are ignored entirely, with no change flag
        // and no notification; otherwise the value is applied before the listener runs, so the
        // listener sees the new current value.
        if (!StringUtils.areEqual(value, this.getCurrentValue())) {
            this.applyValue(value);
            this.setChanged(true);
            this.notifyListener(value);
        }
    }

    public final void notifyListener(Object newValue) {
        BaseOrderParam.ValueListener listener = this.getValueListener();
        if (listener != null) {
            listener.onValueChanged(this, newValue);
        }
    }

    public List getEntries() {
        return this.entries;
    }

    public OrderEditorState getContext() {
        return this.context;
    }

    /** Whether the ticket modifies a working order. */
    public boolean isModifyMode() {
        return this.context.isModifying();
    }

    @Override
    public Object valueFromString(String optLabel) {
        return null;
    }

    public Double parseAmount(String input, OrderRulesResponse rules) {
        // Null, empty or blank input gives 0.0; other input is parsed against the rules in its
        // untrimmed form.
        return StringUtils.isEmpty(StringUtils.nullToEmpty(input).trim()) ? 0.0 : OrderUtils.parsePriceForResponse(StringUtils.nullToEmpty(input), rules);
    }

    @Override
    public String valueToText(Object value) {
        return null;
    }

    // a single available option locks the editor as well
    @Override
    public void setReadOnly(boolean clearEdits) {
        // By operator precedence, the field becomes read-only when clearEdits is true, or when
        // there is exactly one option and auto-lock is enabled.
        super.setReadOnly(clearEdits || this.getOptions().size() == 1 && this.isAutoLockEnabled());

    }

    public void pushValue(Object value) {
        this.getEditor().setDisplayValue(value);
    }

    @Override
    public Object getCurrentValue() {
        return this.value;
    }

    @Override
    public OrderEditorBase getEditor() {
        return (OrderEditorBase) super.getEditor();
    }

    public abstract void applyOrder(OrderPreview preview);

    @Override
    public void dismiss() {
        ParamEditor editor = this.getEditor();
        if (editor != null) {
            editor.hideEditor();
        }

    }

    @Override
    public String getInfoText() {
        CostReportInfo costReport = this.getRulesResponse().getCurrentRule();
        // The current rule's cost display text is used when it is non-empty; otherwise the base
        // class info text is used.
        String costTxt = costReport != null ? costReport.getDisplay() : null;
        return StringUtils.isNotEmpty(costTxt) ? costTxt : super.getInfoText();
    }

    @Override
    public boolean isVisible() {
        // INVISIBLE as well as GONE counts as not visible, though setVisible itself only ever sets
        // VISIBLE or GONE.
        return this.view.getVisibility() == View.VISIBLE;
    }

    @Override
    public OrderRulesResponse getRulesResponse() {
        return this.orderRules == null ? OrderRulesResponse.createDefault() : this.orderRules;
    }

    @Override
    public void setRulesResponse(OrderRulesResponse rulesResponse) {
        this.orderRules = rulesResponse;
    }

    @Override
    public void setVisible(boolean show) {
        this.view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }

    @Override
    public void setOrder(Object value) {
        this.applyOrder((OrderPreview) value);
    }

    // The impact ticket's data holder reads its editors through these (OrderEditor and the
    // holder's own calls).

    @Override
    public boolean isModified() {
        return isChanged();
    }

    @Override
    public void setModified(boolean modified) {
        setChanged(modified);
    }

    @Override
    public boolean isAffectedBy(OrderRulesType type) {
        return false;
    }

    @Override
    public boolean shouldApply(OrderRulesType type) {
        return false;
    }

    @Override
    public void applyPreview(OrderPreview preview) {
        applyOrder(preview);
    }

    /** The current value as the ticket keeps it (an OrderParamValueHolder once set). */
    public Object getValueHolder() {
        return getCurrentValue();
    }

    public boolean isDisplayed() {
        return isVisible();
    }

    public boolean isLocked() {
        return isReadOnly();
    }

    /** The user's pick: set and reported like any change. */
    public void selectValue(Object holder) {
        updateValue(holder);
    }

    public boolean hasValue() {
        Object current = getCurrentValue();
        // For a holder, OrderParamValueHolder.isEmpty decides; a value of any other type counts
        // when it is non-null.
        return current instanceof OrderParamValueHolder ? !OrderParamValueHolder.isEmpty((OrderParamValueHolder) current) : current != null;
    }

    public String getValueText() {
        return valueToText(getCurrentValue());
    }

    public OrderEditorBase getEntryControl() {
        return getEditor();
    }

    /** Ends any editing in progress (the open picker or keyboard). */
    public void finishEditing() {
        dismiss();
    }
}
