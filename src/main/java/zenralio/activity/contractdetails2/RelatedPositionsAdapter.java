package zenralio.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import control.Record;
import zenralio.app.R;
import zenralio.shared.ui.table.TableContext;
import zenralio.shared.ui.table.TableStyles;

/**
 * The rows of a related-positions section: per contract its symbol (its conid@exchange while the
 * record has none) and the account's position in it. A change of the list is told to the section.
 */
public class RelatedPositionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TableContext m_context;
    private final RelatedPositionsData m_data;
    private final int m_rowLayoutId;
    private final int m_gapSize;
    private final TableStyles m_styles;

    public RelatedPositionsAdapter(TableContext context, RelatedPositionsSection section, RelatedPositionsData data, int rowLayoutId,
                                   int gapSize, TableStyles styles) {
        m_context = context;
        m_data = data != null ? data : new RelatedPositionsData();
        m_rowLayoutId = rowLayoutId;
        m_gapSize = gapSize;
        m_styles = styles;
        m_data.setListener(() -> {
            notifyDataSetChanged();
            section.onDataChanged(m_data.getCount() > 0);
        });
    }

    public RelatedPositionsData getData() {
        return m_data;
    }

    public RelatedPositionItem getItem(int position) {
        return m_data.getItem(position);
    }

    @Override
    public int getItemCount() {
        return m_data.getCount();
    }

    /** A holder of a new row; parent may be null (a row measured on its own). */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(m_context.activity()).inflate(m_rowLayoutId, parent, false);
        row.setPadding(m_gapSize, row.getPaddingTop(), m_gapSize, row.getPaddingBottom());
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Record record = m_data.getItem(position).getRecord();
        String symbol = record.symbol();
        ((TextView) holder.itemView.findViewById(R.id.symbol)).setText(symbol != null ? symbol : record.conidExch());
        String positionText = record.getFormattedPosition();
        ((TextView) holder.itemView.findViewById(R.id.position)).setText(positionText != null ? positionText : "");
    }
}
