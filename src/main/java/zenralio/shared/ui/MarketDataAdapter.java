package zenralio.shared.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import control.Record;

import java.util.Arrays;
import java.util.List;

import marketdata.ColumnIds;

import zenralio.app.R;

/**
 * The market data list under a price header (ScrollablePricePanelViewModel): one row per field (a
 * ColumnIds id) with its value from the last record update. The selected rows are the fields that
 * the header asks for besides its defaults.
 */
public class MarketDataAdapter extends SelectionAdapter {

    /** The fields the list shows, in order. */
    public static final List<Integer> FIELDS = Arrays.asList(ColumnIds.BID, ColumnIds.ASK);

    private final Context m_context;
    private Record m_record;

    public MarketDataAdapter(Context context) {
        super(0, FIELDS.size());
        m_context = context;
    }

    /** The selected fields, or null when none is selected. */
    @SuppressWarnings("unchecked")
    public List<Integer> getSelectedFields() {
        return getSelectedItems();
    }

    public void updateFromRecord(Record record) {
        m_record = record;
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public Object getItemForPosition(int adapterPosition) {
        return FIELDS.get(adapterPosition);
    }

    @Override
    public int getPositionForItem(Object item) {
        int position = FIELDS.indexOf(item);
        return position < 0 ? RecyclerView.NO_POSITION : position;
    }

    @Override
    public int getItemCount() {
        return FIELDS.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectableViewHolder(new TextView(m_context), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Integer field = FIELDS.get(position);
        boolean bid = ColumnIds.BID.equals(field);
        String value = m_record == null ? null : (bid ? m_record.getBid() : m_record.getAsk());
        ((TextView) holder.itemView).setText(m_context.getString(bid ? R.string.BID : R.string.ASK) + " " + (value == null ? "" : value));
        bindSelectionState((SelectableViewHolder) holder, position);
    }
}
