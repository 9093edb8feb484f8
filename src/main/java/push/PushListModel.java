package push;

import java.util.ArrayList;
import java.util.List;

import pushlist.PushModel;
import pushlist.PushRow;

/**
 * The push list of the running application. Messages that arrive reach every subscribed list;
 * a list that subscribes later gets the messages received so far.
 */
public class PushListModel extends PushModel {

    private static final List<PushRow> s_received = new ArrayList<>();
    private static final List<PushListModel> s_subscribed = new ArrayList<>();

    /** Takes a push message into the lists. */
    public static void onPushMessage(PushRow row) {
        final List<PushListModel> models;
        synchronized (s_received) {
            s_received.add(row);
            models = new ArrayList<>(s_subscribed);
            for (PushListModel model : models) {
                model.addRow(row);
            }
        }
    }

    public void subscribe() {
        synchronized (s_received) {
            if (!s_subscribed.contains(this)) {
                s_subscribed.add(this);
            }
            getRows().clear();
            for (PushRow row : s_received) {
                pushRows().add(0, row);
            }
        }
        notifyChanged();
    }

    public void unsubscribe() {
        synchronized (s_received) {
            s_subscribed.remove(this);
        }
    }
}
