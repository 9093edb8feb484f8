/*
 * Shows the alert descriptions in a plain ListView. setRows refills the fragment's own row list
 * whether or not a table is bound; bindTable attaches an ArrayAdapter over that same list and
 * unbindTable detaches it. Because the adapter shares the list, rows set while bound appear
 * through notifyDataSetChanged, and rows set earlier appear on the next bind. bindTable does
 * nothing until onCreateViewGuarded has made the table.
 */
package zenralio.activity.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import zenralio.activity.base.BaseFragment;
import zenralio.shared.activity.base.BaseSubscription;

import logic.BaseLogic;
import subscription.AlertsSubscription;

/**
 * The list of the user's alerts. The table is bound to its rows by the subscription while it is
 * bound to this screen (AlertsSubscription.onBind/onUnbind).
 */
public class AlertsListFragment extends BaseFragment<AlertsSubscription> {
    /**
     * Shared with the adapter and refilled in place, never replaced, so a bound adapter always
     * sees the current rows.
     */
    private final List<String> m_rows = new ArrayList<>();
    private ListView m_table;
    private ArrayAdapter<String> m_adapter;

    @Override
    public AlertsSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        return new AlertsSubscription(new BaseLogic(), subscriptionKey);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_table = new ListView(inflater.getContext());
        return m_table;
    }

    /** The rows of the table (the alerts' descriptions). */
    public void setRows(List<String> rows) {
        // A null argument leaves the table empty.
        m_rows.clear();
        if (rows != null) {
            m_rows.addAll(rows);
        }
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    public void bindTable() {
        if (m_table == null) {
            // Before the view exists there is no table, so the call is ignored and no adapter is
            // made.
            return;
        }
        m_adapter = new ArrayAdapter<>(m_table.getContext(), android.R.layout.simple_list_item_1, m_rows);
        m_table.setAdapter(m_adapter);
    }

    public void unbindTable() {
        if (m_table != null) {
            m_table.setAdapter(null);
        }
        // With no adapter, setRows only updates the list until the next bindTable.
        m_adapter = null;
    }
}
