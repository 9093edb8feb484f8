package zenralio.shared.ui.table;

import android.app.Activity;

/**
 * The adapter of a notification-style list (notifications, child orders): a table over its own
 * model whose rows use the given row layout (-1: the plain fixed-column row).
 */
public class FyiListAdapter extends BaseTableAdapter<Object> {

    private final Activity m_activity;
    private final Object m_listLogic;
    private final int m_rowLayoutId;

    public FyiListAdapter(Activity activity, Object listLogic, int rowLayoutId) {
        super(new TableContext.ActivityContext(activity), new TableModel(), 0, 0, 0, null);
        m_activity = activity;
        m_listLogic = listLogic;
        m_rowLayoutId = rowLayoutId;
    }

    /** An adapter over a model the list keeps (e.g. the model of its subscription). */
    public FyiListAdapter(Activity activity, Object listLogic, int rowLayoutId, TableModel model) {
        super(new TableContext.ActivityContext(activity), model, 0, 0, 0, null);
        m_activity = activity;
        m_listLogic = listLogic;
        m_rowLayoutId = rowLayoutId;
    }

    public Activity activity() {
        return m_activity;
    }

    /** @return the logic of the list that this adapter shows, or null. */
    public Object listLogic() {
        return m_listLogic;
    }

    @Override
    public int getFixedRowLayout() {
        return m_rowLayoutId > 0 ? m_rowLayoutId : 0;
    }
}
