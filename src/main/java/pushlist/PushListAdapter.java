package pushlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import rows.EditableRow;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.ui.table.TableContext;
import zenralio.shared.ui.table.TaskFilter;

/**
 * Shows the push messages in a list: the title of each message, and its text under the title
 * while its row is expanded. At most one row is expanded.
 */
public class PushListAdapter extends TableAdapter {

    public PushListAdapter(Activity activity, PushModel model) {
        super(new TableContext.ActivityContext(activity), model, 0, 0, 0, null);
    }

    /** @return the expanded row; null when none is. */
    public EditableRow getExpandedRow() {
        for (Object row : getRows()) {
            if (row instanceof EditableRow && ((EditableRow) row).isExpanded()) {
                return (EditableRow) row;
            }
        }
        return null;
    }

    /** @return the position of the first row the filter accepts; -1 when none does. */
    @SuppressWarnings("unchecked")
    public int indexOfRow(TaskFilter<PushRow> filter) {
        final List rows = getRows();
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof PushRow && filter.accept((PushRow) row)) {
                return i;
            }
        }
        return -1;
    }

    /** Expands the row at the position (collapsing the others), or collapses it when expanded. */
    public void toggleRow(int position) {
        final EditableRow target = getRowAt(position);
        if (target == null) {
            return;
        }
        final boolean expand = !target.isExpanded();
        for (Object row : getRows()) {
            if (row instanceof EditableRow) {
                ((EditableRow) row).setExpanded(false);
            }
        }
        target.setExpanded(expand);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final PushRow row = (PushRow) getRowAt(position);
        final TextView title = view.findViewById(android.R.id.text1);
        final TextView text = view.findViewById(android.R.id.text2);
        title.setText(row != null ? row.getTitle() : null);
        final boolean showText = row != null && !row.isSeparator() && row.isExpanded();
        text.setText(showText ? row.getText() : null);
        text.setVisibility(showText ? View.VISIBLE : View.GONE);
        return view;
    }
}
