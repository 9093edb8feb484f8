package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings an entry field is built from: its activity, its choices, its container view and the
 * ids of its control and label in it.
 */
public class EntryFieldBuilder {
    Activity activity;
    List items = new ArrayList();
    View view;
    int switchId;
    int labelId;
    EntryField.Listener listener;

    public EntryFieldBuilder activity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EntryFieldBuilder items(List items) {
        this.items = items;
        return this;
    }

    public EntryFieldBuilder view(View view) {
        this.view = view;
        return this;
    }

    public EntryFieldBuilder switchId(int switchId) {
        this.switchId = switchId;
        return this;
    }

    /** 0: the field has no label. */
    public EntryFieldBuilder labelId(int labelId) {
        this.labelId = labelId;
        return this;
    }

    public EntryFieldBuilder build(EntryField.Listener listener) {
        this.listener = listener;
        return this;
    }
}
