package orderentry;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;

import java.util.ArrayList;
import java.util.List;

import orders.OrderConstants;
import orders.OrderForm;
import orders.OrderPreview;

/** The impact ticket's time-in-force row: the times in force the order rules offer. */
public class TifEditor extends ChoiceEntryEditor {
    private Object m_previous;

    public TifEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    @Override
    public zenralio.shared.activity.orders.ParamEditor createEditor(EditorRow row) {
        return new app.order.entry.OrderEditorBase(zenralio.shared.activity.orders.oe2.Oe2EditorType.TIF, this, row);
    }

    @Override
    public String labelOf(Object value) {
        OrderConstants tif = ((OrderForm) value).tif();
        return tif != null ? tif.label() : "";
    }

    /** The rules' times in force, each in a holder. */
    @Override
    public List getOptions() {
        List result = new ArrayList();
        List tifs = getRulesResponse().getTifs();
        if (tifs != null) {
            for (Object tif : tifs) {
                result.add(new OrderParamValueHolder(tif));
            }
        }
        return result;
    }

    public boolean hasChoices() {
        return getOptions().size() > 1;
    }

    @Override
    public void applyValue(Object value) {
        m_previous = getCurrentValue();
        super.applyValue(value);
    }

    /** The value before the last one (to roll a refused change back). */
    public Object getPreviousValueHolder() {
        return m_previous;
    }

    /** Back to the rules' first time in force (or the day order when the rules give none). */
    public void resetToDefault() {
        List options = getOptions();
        applyValue(options.isEmpty() ? new OrderParamValueHolder(OrderForm.createDefault()) : options.get(0));
        setChanged(false);
    }

    /** An overnight time in force is shown as a warning while the row is valid. */
    public void refreshWarning() {
        Object value = getCurrentValue() instanceof OrderParamValueHolder ? ((OrderParamValueHolder) getCurrentValue()).getValue() : null;
        if (getItemHolder() != null && getItemHolder().getItemView() != null) {
            getItemHolder().getItemView().setActivated(value instanceof OrderForm && OrderConstants.isOvernight(((OrderForm) value).tif()));
        }
    }

    @Override
    public void applyOrder(OrderPreview preview) {
        Object key = preview != null ? preview.getTimeInForce() : null;
        if (key != null) {
            for (Object option : getOptions()) {
                OrderConstants tif = ((OrderForm) ((OrderParamValueHolder) option).getValue()).tif();
                if (tif != null && tif.code().equalsIgnoreCase(key.toString())) {
                    applyValue(option);
                    return;
                }
            }
        }
    }
}
