/*
 * Shows the recently viewed records of a RecurringPortfolioSubscription. The list is read from the
 * subscription on every call instead of being stored. An optional span count caps how many items
 * are shown. Each ViewHolder remembers the record it last bound, so a click can report that record
 * and its adapter position to the listener. Subclasses create the holders and can override how a
 * record is drawn.
 */
package zenralio.activity.portfolio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import control.Record;
import strings.StringUtils;
import zenralio.app.R;

/**
 * The recently viewed instruments of a launchpad, read from the subscription's recent list. A span
 * count caps the items to what fits (a grid of rows); without one all are shown.
 */
public abstract class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.ViewHolder> {
    public interface ItemClickListener {
        void onItemClick(View view, Record item, int position);
    }

    private final RecurringPortfolioSubscription m_subscription;
    private final Context m_context;
    private ItemClickListener m_itemClickListener;
    /**
     * Null means no cap, so every recent record is shown.
     */
    private Integer m_spanCount;

    public RecentListAdapter(RecurringPortfolioSubscription sub, Context context) {
        m_subscription = sub;
        m_context = context;
    }

    public Context context() {
        return m_context;
    }

    public void setItemClickListener(ItemClickListener listener) {
        m_itemClickListener = listener;
    }

    public void setSpanCount(Integer spanCount) {
        m_spanCount = spanCount;
    }

    private List<Record> items() {
        // Read fresh each time, so the count, binding and lookup all see the subscription's
        // current list.
        return m_subscription.recentList();
    }

    @Override
    public int getItemCount() {
        final int size = items().size();
        // For example, 7 recent records with a span count of 4 gives 4 items.
        return m_spanCount == null ? size : Math.min(size, m_spanCount);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items().get(position));
    }

    /** Redraws the item of the record when it is shown. */
    public void updateFromRecord(Record record) {
        // indexOf matches with equals. A match beyond the cap is ignored: with a span count of 4,
        // a record at index 5 triggers no redraw.
        final int index = items().indexOf(record);
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;
        private final TextView m_lastPrice;
        private Record m_record;

        public ViewHolder(View itemView, RecentListAdapter adapter) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            m_lastPrice = itemView.findViewById(R.id.last_price);
            itemView.setOnClickListener(v -> {
                // Before the first bind m_record is null and the click is dropped.
                // getBindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is
                // being removed.
                if (m_record != null && adapter.m_itemClickListener != null) {
                    adapter.m_itemClickListener.onItemClick(v, m_record, getBindingAdapterPosition());
                }
            });
        }

        void bind(Record record) {
            m_record = record;
            bindRecord(record);
            bindMarketDataIndicator(record);
        }

        public void bindRecord(Record record) {
            label.setText(StringUtils.notNull(record.getSymbol()));
            // The last-price view is optional, and layouts without it show only the label.
            if (m_lastPrice != null) {
                m_lastPrice.setText(StringUtils.toDisplayText(record.getLastTrade()));
            }
        }

        /** Shows the record's market data state; items with an indicator override this. */
        public void bindMarketDataIndicator(Record record) {
        }
    }
}
