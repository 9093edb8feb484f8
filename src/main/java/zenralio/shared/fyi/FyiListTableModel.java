/*
 * Keeps the FYI table's rows in step with the notification list of the client that AppContext
 * holds. subscribe registers a single listener with that client and pushes the list it holds now.
 * Every listener callback that changes the table hops to the UI thread and then calls
 * setNotifications, clear or setEmptyStatus. setNotifications rebuilds the rows and keeps a row as
 * is when its notification is the very same object. A replaced row with the same id passes on its
 * opened state and fetched model data. Each new list resets the empty status to NO_NOTIFICATIONS.
 */
package zenralio.shared.fyi;

import feature.fyi.lib.model.FYINotification;

import fyiclient.FyiApiClient;
import fyiclient.FyiNotificationListener;
import fyiclient.FyiRowModel;

import java.util.List;

import zenralio.shared.app.AppContext;
import zenralio.shared.ui.table.TableModel;
import zenralio.shared.util.BaseUIUtil;

/**
 * The rows of the FYI table. While subscribed it follows the FYI client's list: each notification
 * becomes a row (opened rows stay opened when the list is received again). The empty status says
 * what an empty table shows.
 */
public class FyiListTableModel extends TableModel {

    public enum EmptyStatus {
        LOADING,
        NO_NOTIFICATIONS,
        ERROR
    }

    /**
     * Volatile, so a read from another thread sees the latest value. An ERROR status lasts only
     * until the next list arrives.
     */
    private volatile EmptyStatus m_emptyStatus = EmptyStatus.NO_NOTIFICATIONS;
    /**
     * The client the listener is registered with, or null while unsubscribed; subscribe compares
     * it by identity.
     */
    private FyiApiClient m_client;

    /**
     * A single instance, so addListener and removeListener refer to the same object.
     */
    private final FyiNotificationListener m_listener = new FyiNotificationListener() {
        @Override
        public void onFailure(int error) {
            BaseUIUtil.runOnUiThread(() -> setEmptyStatus(EmptyStatus.ERROR));
        }

        @Override
        public void onReset() {
            BaseUIUtil.runOnUiThread(() -> clear());
        }

        @Override
        public void onDelayedNotifications(List delayedNotifications) {
        }

        @Override
        public void onNotifications(final List notifications) {
            BaseUIUtil.runOnUiThread(() -> setNotifications(notifications));
        }

        @Override
        public void onNotification(FYINotification notification, final List notifications) {
            BaseUIUtil.runOnUiThread(() -> setNotifications(notifications));
        }
    };

    public EmptyStatus getEmptyStatus() {
        return m_emptyStatus;
    }

    public void setEmptyStatus(EmptyStatus status) {
        m_emptyStatus = status;
        notifyChanged();
    }

    public void clear() {
        getRows().clear();
        notifyChanged();
    }

    /** Follows the FYI client's list, starting with what it holds now (rows change on the UI thread). */
    public void subscribe() {
        // Without a client nothing changes, and an earlier subscription stays as it was.
        FyiApiClient client = AppContext.instance().getFyiClient();
        if (client == null) {
            return;
        }
        // Calling subscribe again with the same client only refreshes the rows and does not add
        // the listener twice. A different client gets the listener only after the old one loses
        // it.
        if (m_client != client) {
            unsubscribe();
            m_client = client;
            client.addListener(m_listener);
        }
        final List current = client.notifications();
        BaseUIUtil.runOnUiThread(() -> setNotifications(current));
    }

    public void unsubscribe() {
        if (m_client != null) {
            m_client.removeListener(m_listener);
            m_client = null;
        }
    }

    /** The row of the notification id, or null. */
    public FyiTableRow rowById(String id) {
        // This is a linear scan, and the first row with an equal id wins.
        for (Object o : getRows()) {
            FyiTableRow r = (FyiTableRow) o;
            if (r.id().equals(id)) {
                return r;
            }
        }
        return null;
    }

    public int indexOf(String id) {
        List rows = getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (((FyiTableRow) rows.get(i)).id().equals(id)) {
                return i;
            }
        }
        // -1 when no row has that id.
        return -1;
    }

    void setNotifications(List notifications) {
        List rows = getRows();
        // The new rows are collected apart, so rowById still searches the old rows during the
        // loop.
        java.util.List<FyiTableRow> next = new java.util.ArrayList<>();
        for (Object o : notifications) {
            FYINotification n = (FYINotification) o;
            FyiTableRow old = rowById(n.getId());
            // The identity check matters: an equal but distinct notification object gets a new
            // row.
            if (old != null && old.getNotification() == n) {
                next.add(old);
            } else {
                FyiTableRow row = new FyiTableRow(new FyiRowModel(n));
                // Example: an old opened row A is met by a new object for A's id. The new row
                // starts opened, with A's disclaimer, extended HTML and disclaimer-read flag.
                if (old != null) {
                    row.getState().setOpened(old.getState().isOpened());
                    row.getModel().setDisclaimer(old.getModel().getDisclaimer());
                    row.getModel().setExtendedHtml(old.getModel().getExtendedHtml());
                    row.getModel().setDisclaimerRead(old.getModel().isDisclaimerRead());
                }
                next.add(row);
            }
        }
        // The same list object is cleared and refilled, not swapped.
        rows.clear();
        rows.addAll(next);
        // The field is written directly, so the single notifyChanged below covers both the rows
        // and the status.
        m_emptyStatus = EmptyStatus.NO_NOTIFICATIONS;
        notifyChanged();
    }
}
