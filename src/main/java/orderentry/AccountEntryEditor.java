package orderentry;

import account.Account;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;

import orders.OrderPreview;

/** The impact ticket's account row: the account the order goes to. */
public class AccountEntryEditor extends ChoiceEntryEditor {

    public AccountEntryEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    @Override
    public String labelOf(Object value) {
        Account account = (Account) value;
        String name = account.getName();
        return name == null || name.isEmpty() ? account.getAccountId() : name;
    }

    /** A working order's preview names its account; a new order keeps the one picked. */
    @Override
    public void applyOrder(OrderPreview preview) {
        Object id = preview != null ? preview.getAccount() : null;
        Object current = getCurrentValue() instanceof OrderParamValueHolder ? ((OrderParamValueHolder) getCurrentValue()).getValue() : null;
        if (id != null && isModifyMode() && !(current instanceof Account && id.equals(((Account) current).getAccountId()))) {
            applyValue(new OrderParamValueHolder(new Account(id.toString())));
        }
    }
}
