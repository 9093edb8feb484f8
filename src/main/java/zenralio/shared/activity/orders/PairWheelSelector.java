package zenralio.shared.activity.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.alrafen.orderentry.OrderEntryScreen;

import java.util.List;

/**
 * A price-ladder ticket field whose value is one of its items, picked from a list that the
 * field's button opens: the value view shows the chosen item, the owner hears each pick.
 */
public abstract class PairWheelSelector extends AttachSource {

    public PairWheelSelector(OrderEntryScreen scaffold, List items, View container, int buttonId, int valueId, int labelId,
                             OrderEntryEvents.Listener listener) {
        super(scaffold.activity(), items, container, labelId, valueId, buttonId, listener);
    }

    /** The item that a saved text stands for. */
    public abstract Object itemFromString(String saved);

    /** The list of the items' texts; the one picked becomes the value. */
    @Override
    public void showEditor(Activity activity, View anchorView) {
        final List items = getItems();
        if (activity == null || items == null || items.isEmpty() || getDialog() != null) {
            return;
        }
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = getDisplayText(items.get(i));
        }
        showDialog(new AlertDialog.Builder(activity)
                .setItems(texts, (dialog, which) -> pick(items.get(which)))
                .create());
    }

    /** The user picked an item: it becomes the value and the owner hears it. */
    public void pick(Object item) {
        applyValue(item);
        if (getDescriptor() instanceof ClickIgnoreWhilePendingListener.ValueChangeListener) {
            ((ClickIgnoreWhilePendingListener.ValueChangeListener) getDescriptor()).onValueChanged(this, item);
        }
    }

    /** Text that names no item is kept as the item it stands for. */
    @Override
    public Object parseInvalid(String text) {
        return itemFromString(text);
    }
}
