package zenralio.shared.fyi;

import feature.fyi.lib.model.FYINotification;

import fyiclient.FyiRowModel;

import rows.EditableRow;

/**
 * One notification in the FYI table: its model (the notification and what was fetched for it) and
 * its open state. An opened row shows its body under the headline.
 */
public class FyiTableRow extends EditableRow {

    /** Whether the row is opened (its details shown). */
    public static class RowState {
        private boolean m_opened;

        public boolean isOpened() {
            return m_opened;
        }

        public void setOpened(boolean opened) {
            m_opened = opened;
        }
    }

    private final FyiRowModel m_model;
    private final RowState m_state = new RowState();
    private boolean m_ignoreCache;

    public FyiTableRow(FyiRowModel model) {
        m_model = model;
    }

    public FyiRowModel getModel() {
        return m_model;
    }

    public RowState getState() {
        return m_state;
    }

    public RowState rowState() {
        return m_state;
    }

    public RowState openState() {
        return m_state;
    }

    /** The row's model: the notification and what was fetched for it (its disclaimer). */
    public FyiRowModel item() {
        return m_model;
    }

    public String title() {
        return headline();
    }

    public String description() {
        return body();
    }

    public FYINotification getNotification() {
        return m_model.getNotification();
    }

    public FYINotification message() {
        return m_model.getNotification();
    }

    public String id() {
        return m_model.getId();
    }

    public String headline() {
        return message().getHeadline();
    }

    public String body() {
        return message().getBody();
    }

    /** A row without a headline shows its body as the title. */
    public boolean isCompact() {
        String h = message().getHeadline();
        return h == null || h.isEmpty();
    }

    public boolean isUnread() {
        return !message().isRead();
    }

    public void setIgnoreCache(boolean ignoreCache) {
        m_ignoreCache = ignoreCache;
    }

    public boolean isIgnoreCache() {
        return m_ignoreCache;
    }
}
