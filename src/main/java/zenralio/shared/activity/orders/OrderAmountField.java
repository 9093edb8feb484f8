package zenralio.shared.activity.orders;

import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderTypeSpec;

import zenralio.shared.util.BaseUIUtil;

/**
 * A number field of the order ticket's data: a quantity or an amount of money. Its row (rootView) holds
 * the label, the value view the user types into and four step views; the ids come in OrderField's order
 * (label, value, step down, step up, fast down, fast up). The value is a Double (null: none).
 */
public abstract class OrderAmountField extends NumberField {

    /** The hint line of the field (getHintResId in its row): it shows the help for the field. */
    public static class HintLabel {
        private final TextView m_view;
        private String m_helpKey;

        HintLabel(TextView view, int color) {
            m_view = view;
            if (m_view != null && color != 0) {
                m_view.setTextColor(color);
            }
        }

        /** The help the hint line shows. */
        public void setHelpKey(String helpKey) {
            m_helpKey = helpKey;
            if (m_view != null) {
                m_view.setText(helpKey);
                BaseUIUtil.setVisible(m_view, helpKey != null && !helpKey.isEmpty());
            }
        }

        public String getHelpKey() {
            return m_helpKey;
        }
    }

    private final int[] m_inputIds;
    private Object m_sourceValue;
    private HintLabel m_hintLabel;

    public OrderAmountField(OrderEntryDataHolder dataHolder, OrderEntryActivity page, ArrayList values, View rootView,
                            int labelViewId, int valueViewId, BaseOrderField.FieldDescriptor descriptor,
                            int downViewId, int upViewId, int fastDownViewId, int fastUpViewId) {
        super(dataHolder, page, values, rootView, labelViewId, valueViewId, descriptor, downViewId, upViewId,
              fastDownViewId, fastUpViewId);
        m_inputIds = new int[] {downViewId, upViewId, fastDownViewId, fastUpViewId};
    }

    /** The ticket's data the field belongs to. */
    public OrderEntryDataHolder getFormData() {
        return getDataHolder();
    }

    /** The ticket page of the field's data (its order, record and side). */
    public OrderEntryPage getPage() {
        return getDataHolder() != null ? getDataHolder().orderEntryPage() : null;
    }

    /** The field's title: the text of its label ("" without one). */
    public String getTitle() {
        TextView label = getLabel().m_view;
        return label != null && label.getText() != null ? label.getText().toString() : "";
    }

    /** Keeps the rules for the rules' number handling and as the field's own (getRules). */
    @Override
    public void setOrderRules(OrderRulesResponse rules) {
        super.setOrderRules(rules);
        onRulesReceived(rules);
    }

    /** The order rules the field got, else the ticket's. */
    public OrderRulesResponse getRules() {
        OrderRulesResponse rules = getOrderRules();
        if (rules == null && getDataHolder() != null) {
            rules = getDataHolder().getOrderRules();
        }
        return rules;
    }

    /** The view the user types the number into. */
    public TextView getEditor() {
        return getInputView();
    }

    /** The order message field the value is sent in. */
    public abstract int getInputType();

    /** The order type the field is meant for; null: none set. */
    public OrderTypeSpec getOrderTypeSpec() {
        return null;
    }

    public boolean isOrderTypeSpecSet() {
        return getOrderTypeSpec() != null;
    }

    /** Shows or hides the input controls besides the editor (the step views). */
    public void setInputVisible(boolean visible) {
        View root = rootView();
        if (root == null) {
            return;
        }
        for (int id : m_inputIds) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view != null) {
                BaseUIUtil.setVisible(view, visible);
            }
        }
    }

    // ---- value ----

    @Override
    public Double getValue() {
        Object value = super.getValue();
        return value instanceof Double ? (Double) value : null;
    }

    /** Keeps the value without showing it or telling anyone. */
    public void setRawValue(Object value) {
        setStoredValue(value);
    }

    /** Keeps and shows the value without telling the fields that follow it. */
    public void setValueSilently(Object value) {
        setStoredValue(value);
        setInputText(getDisplayText(value));
    }

    /** The order's own value (as the preview gave it) that the field was filled from. */
    public void setSourceValue(Object value) {
        m_sourceValue = value;
    }

    public Object getSourceValue() {
        return m_sourceValue;
    }

    /** The field's value in an order's details. */
    public Object getOrderDetailsAmount(OrderPreview orderDetails) {
        return orderDetails.getValueObject();
    }

    /** The value from text; empty text gives null, text that is no number throws NumberFormatException. */
    public void parseText(String text) {
        String plain = BaseOrderField.normalizeInput(text).replace(",", "");
        setValue(plain.isEmpty() ? null : Double.valueOf(plain));
    }

    /** Takes the text as if typed. */
    public void applyText(String text) {
        setFromText(text);
    }

    /** Typed text that the user confirmed. */
    public void onTextEntered(String text) {
        setFromText(text);
    }

    @Override
    public Double parseValue(String text) {
        String plain = BaseOrderField.normalizeInput(text).replace(",", "");
        if (plain.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(plain);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value a new order starts with: the size the order rules suggest. */
    public Double getDefaultPrice() {
        OrderRulesResponse rules = getRules();
        return rules != null ? rules.getOrderSize() : null;
    }

    // ---- text ----

    @Override
    public String formatValue(Object value) {
        return formatAmount((Double) value);
    }

    public String formatPrice(Double price) {
        return formatAmount(price);
    }

    /** The number without trailing zeros and without grouping; "" for none. */
    public String formatAmount(Double value) {
        if (value == null || value.isNaN() || value.isInfinite()) {
            return "";
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public String getDisplayText(Object value) {
        return formatDisplay(value);
    }

    /** Shows the value again; while the user types, only when forced. */
    public void updateDisplay(boolean force) {
        TextView input = getInputView();
        if (force || input == null || !input.hasFocus()) {
            setInputText(getDisplayText(getRawValue()));
        }
    }

    // ---- rules of the value ----

    public boolean isRequired() {
        return true;
    }

    public boolean isZeroAllowed() {
        return false;
    }

    /** A value is valid when it is a number not below zero (zero only where allowed); none only when optional. */
    public boolean isValidAmount(Double amount) {
        if (amount == null) {
            return !isRequired();
        }
        if (amount.isNaN() || amount.isInfinite() || amount < 0) {
            return false;
        }
        return amount != 0 || isZeroAllowed();
    }

    /** The size of one step: the rules' size increment, else 1. */
    public double getStepSize(Double value) {
        OrderRulesResponse rules = getRules();
        Integer increment = rules != null ? rules.getSizeIncrement() : null;
        return increment != null && increment > 0 ? increment : 1;
    }

    @Override
    public void applyStep(boolean goUp) {
        Double value = getValue();
        double current = value != null && isValidAmount(value) ? value : 0;
        double step = getStepSize(value);
        applyValue(goUp ? current + step : Math.max(0, current - step));
    }

    /** Shows or hides the field's warning line (the quantity warning of its page), where the page has one. */
    public void setWarningVisible(boolean visible) {
        OrderEntryPage page = getPage();
        View warning = page != null ? page.findViewById(app.resources.ids.ViewIds.quantity_warning) : null;
        if (warning != null) {
            warning.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether a warning about the field shows (none by default). */
    public boolean shouldShowWarning() {
        return false;
    }

    /** Whether the user may change the field in its editor dialog. */
    public boolean canEdit() {
        return !isReadOnly();
    }

    /** Whether the field's editor dialog shows the contract's market data. */
    public boolean usesRecordInDialog() {
        return false;
    }

    /** Whether the value is entered only through the field's dialog. */
    public boolean isDialogOnly() {
        return false;
    }

    // ---- layout and state ----

    public int getLayoutId() {
        return getInputLayoutId();
    }

    public int getHintResId() {
        return 0;
    }

    public int getHintColor() {
        return 0;
    }

    public HintLabel getHintLabel() {
        if (m_hintLabel == null) {
            View root = rootView();
            int id = getHintResId();
            View view = root != null && id != 0 ? root.findViewById(id) : null;
            m_hintLabel = new HintLabel(view instanceof TextView ? (TextView) view : null, getHintColor());
        }
        return m_hintLabel;
    }

    /** Enables the field as the ticket's data allows. */
    public void updateState() {
        setEnabledState(!isReadOnly());
    }

    @Override
    public void updateEnabledState() {
        updateState();
    }

    @Override
    public void setFieldEnabled(boolean enabled) {
        super.setFieldEnabled(enabled);
        onEnabledChanged(enabled);
    }

    /** The field was enabled or disabled. */
    public void onEnabledChanged(boolean enabled) {
    }
}
