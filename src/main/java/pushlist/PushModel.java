package pushlist;

import java.util.List;

import zenralio.shared.ui.table.TableModel;

/**
 * The rows of the push list, newest message first.
 */
public class PushModel extends TableModel {

    /** Puts a message row on top of the list. */
    @SuppressWarnings("unchecked")
    public void addRow(PushRow row) {
        getRows().add(0, row);
        notifyChanged();
    }

    @SuppressWarnings("unchecked")
    public List<PushRow> pushRows() {
        return getRows();
    }

    /**
     * Expands the newest unread message (and collapses the others).
     *
     * @return true when an unread message was found
     */
    public boolean expandLatestUnread(boolean notify) {
        PushRow latest = null;
        for (PushRow row : pushRows()) {
            if (!row.isSeparator() && !row.isRead()) {
                latest = row;
                break;
            }
        }
        if (latest != null) {
            for (PushRow row : pushRows()) {
                row.setExpanded(row == latest);
            }
            if (notify) {
                notifyChanged();
            }
        }
        return latest != null;
    }

    /** @return the number of messages not read yet. */
    public int unreadCount() {
        int count = 0;
        for (PushRow row : pushRows()) {
            if (!row.isSeparator() && !row.isRead()) {
                count++;
            }
        }
        return count;
    }
}
