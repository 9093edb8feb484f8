package zenralio.shared.activity.orders;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The editing view of one order parameter's row: shows the parameter's value and hides the
 * keyboard when editing ends.
 */
public class ParamEditor {
    private final BaseOrderParam m_param;
    private final EditorRow m_row;

    public ParamEditor(BaseOrderParam param, EditorRow row) {
        m_param = param;
        m_row = row;
    }

    public BaseOrderParam getParam() {
        return m_param;
    }

    public EditorRow getRow() {
        return m_row;
    }

    public View getEditView() {
        return m_row == null ? null : m_row.getEditView();
    }

    /** Shows a value as the parameter writes it. */
    public void setDisplayValue(Object value) {
        View view = getEditView();
        if (view instanceof TextView) {
            String text = m_param.valueToText(value);
            ((TextView) view).setText(text == null ? "" : text);
        }
    }

    /** Ends editing: the edit view loses focus and the keyboard is hidden. */
    public void hideEditor() {
        View view = getEditView();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
