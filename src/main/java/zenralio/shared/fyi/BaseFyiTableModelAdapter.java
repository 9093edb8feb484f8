package zenralio.shared.fyi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fyiclient.FyiApiClient;

import zenralio.shared.app.AppContext;
import zenralio.shared.ui.table.FyiListAdapter;
import zenralio.shared.ui.table.TableModel;

/**
 * The FYI table: one row view per notification, made by the row logic. A row opens (its body and
 * details shown) once its disclaimer is read; opening marks the notification read. Rows are
 * reached by notification id.
 */
public class BaseFyiTableModelAdapter extends FyiListAdapter {

    /** What asked for a row to open. */
    public enum Origin {
        /** The user tapped the row. */
        USER_CLICK,
        /** The screen was asked to open this notification (a push, a link). */
        REQUESTED_ID,
        /** The latest unread notification is opened on start. */
        LATEST_UNREAD,
        /** The user asked for the disclaimer of the row. */
        USER_REQUESTED_DISCLAIMER
    }

    private final BaseFyiListLogic m_logic;
    private final BaseFyiRowLogic m_rowLogic;
    private boolean m_expandLatestUnread;

    public BaseFyiTableModelAdapter(Activity context, BaseFyiListLogic fyiLogic, int rowLayoutId, BaseFyiRowLogic rowLogic,
                                    TableModel savedModel) {
        super(context, fyiLogic, rowLayoutId, savedModel);
        m_logic = fyiLogic;
        m_rowLogic = rowLogic;
    }

    public BaseFyiListLogic fyiLogic() {
        return m_logic;
    }

    public FyiSubscriptionActivityBase subscription() {
        return m_logic.provider().subscription();
    }

    public FyiTableRow getRow(String id) {
        for (Object o : getRows()) {
            FyiTableRow r = (FyiTableRow) o;
            if (r.id().equals(id)) {
                return r;
            }
        }
        return null;
    }

    public int indexOfRow(String id) {
        for (int i = 0; i < getRows().size(); i++) {
            if (((FyiTableRow) getRows().get(i)).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void setExpandLatestUnread(boolean expand) {
        m_expandLatestUnread = expand;
    }

    public boolean isExpandLatestUnread() {
        return m_expandLatestUnread;
    }

    /** The screen is shown again: the rows are drawn from the model. */
    public void resume() {
        refresh();
    }

    /** A row was tapped: an opened row closes, a closed one opens once its disclaimer is read. */
    public void onRowClicked(String rowId) {
        FyiTableRow row = getRow(rowId);
        if (row == null) {
            return;
        }
        if (row.getState().isOpened()) {
            row.getState().setOpened(false);
            notifyRowChanged(rowId);
        } else {
            subscription().openDisclaimer(Origin.USER_CLICK, rowId);
        }
    }

    /**
     * Opens the row and marks its notification read (here and on the server). Runs on the UI
     * thread (the answers of the FYI client may call it from its own thread).
     */
    public void openRow(final Origin origin, final String rowId) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            zenralio.shared.util.BaseUIUtil.runOnUiThread(() -> openRow(origin, rowId));
            return;
        }
        FyiTableRow row = getRow(rowId);
        if (row == null) {
            return;
        }
        row.getState().setOpened(true);
        if (!row.getNotification().isRead()) {
            FyiApiClient client = AppContext.instance().getFyiClient();
            if (client != null) {
                client.updateNotification(row.getNotification());
            } else {
                row.getNotification().setRead(true);
            }
        }
        notifyRowChanged(rowId);
    }

    /** The disclaimer was accepted (or needs no showing): the row opens. */
    public void proceed(Origin origin, String rowId) {
        openRow(origin, rowId);
    }

    private void notifyRowChanged(String rowId) {
        int i = indexOfRow(rowId);
        if (i >= 0) {
            notifyItemChanged(i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getFixedRowLayout(), parent, false);
        return m_rowLogic.createHolder(view, subscription());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseFyiRowLogic.BaseFyiRowHolder) {
            ((BaseFyiRowLogic.BaseFyiRowHolder) holder).bind((FyiTableRow) getRows().get(position));
        }
    }
}
