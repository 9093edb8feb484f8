package zenralio.shared.ui.table;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import rows.RowItem;

/**
 * A list adapter over row items; subclasses make the views.
 */
public abstract class RowAdapter extends BaseAdapter {
    private final List<RowItem> m_items = new ArrayList<>();

    public List<RowItem> getItems() {
        return m_items;
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public Object getItem(int position) {
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
