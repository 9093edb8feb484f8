package zenralio.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;

/**
 * A ticket field that holds a number (a quantity or an amount): a field of the order rules (RulesOrderEntryField,
 * whose constructor it takes: the fields of its subclasses pass ids and owner in that order), so its value view
 * opens the rules' wheel picker. Besides its value view it has a field view: the panel that shows the number
 * (createFieldView makes it, once, when it is first asked for).
 */
public abstract class NumberField extends RulesOrderEntryField {

    /** The panel of a number field: its root view. */
    public static class FieldView {
        private final View m_view;

        public FieldView(FieldConfig config) {
            m_view = config.rootView;
        }

        public View getView() {
            return m_view;
        }
    }

    /** The field view of a number that the user types: it formats through its field. */
    public static class InputView extends FieldView {
        private final NumberField m_formatter;

        public InputView(NumberField formatter, FieldConfig context) {
            super(context);
            m_formatter = formatter;
        }

        public NumberField getFormatter() {
            return m_formatter;
        }
    }

    private FieldView m_fieldView;

    public NumberField(OrderEntryDataHolder dataHolder, OrderEntryActivity page, ArrayList fields, View container,
                       int labelId, int valueId, BaseOrderField.FieldDescriptor descriptor,
                       int downId, int upId, int fastDownId, int fastUpId) {
        super(dataHolder, page, fields, container, labelId, valueId, descriptor, downId, upId, fastDownId, fastUpId);
    }

    /** The field's panel over its root view. */
    public FieldView createFieldView(FieldConfig context) {
        return new InputView(this, context);
    }

    public FieldView getFieldView() {
        if (m_fieldView == null) {
            m_fieldView = createFieldView(new FieldConfig().activity(getActivity()).rootView(rootView()));
        }
        return m_fieldView;
    }
}
