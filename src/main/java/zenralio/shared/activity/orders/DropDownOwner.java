package zenralio.shared.activity.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The owner of a ticket field's drop-down list: it hears a tap on the list's special row. */
public interface DropDownOwner {

    /** The special row (a DropDownRowType among the items) was tapped. */
    void handleRowClick();

    /**
     * The rows of a drop-down: an item's row shows its text (the row layout is a TextView); an item that is a
     * DropDownRowType is a special row of that type.
     */
    class ItemAdapterBase extends ArrayAdapter<Object> {
        private final DropDownOwner m_owner;
        private final LayoutInflater m_inflater;

        public ItemAdapterBase(Context context, int resource, List items, DropDownOwner owner) {
            super(context, resource, items);
            m_owner = owner;
            m_inflater = LayoutInflater.from(context);
        }

        public DropDownOwner getOwner() {
            return m_owner;
        }

        public LayoutInflater getInflater() {
            return m_inflater;
        }

        @Override
        public int getViewTypeCount() {
            return DropDownRowType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            return item instanceof DropDownRowType ? ((DropDownRowType) item).id() : DropDownRowType.ITEM.id();
        }

        /** The text of the row. */
        public String getItemText(int position) {
            Object item = getItem(position);
            return item == null ? "" : item.toString();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItemText(position));
            return view;
        }
    }
}
