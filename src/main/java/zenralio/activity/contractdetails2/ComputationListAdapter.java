/*
 * Shows the lines of a computation in a RecyclerView. setItems keeps its own copy of the lines and
 * redraws the whole list, and each holder shows one line's name and value, both bold or both
 * normal.
 */
package zenralio.activity.contractdetails2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zenralio.app.R;

import app.contracts2.TextLineList;

/**
 * The lines of a P&L computation: each line's name and value; bold lines in bold.
 */
public class ComputationListAdapter extends RecyclerView.Adapter<ComputationListAdapter.LineHolder> {
    private final LayoutInflater m_inflater;
    /**
     * A copy: later changes to the caller's list do not show until setItems is called again.
     */
    private final List<TextLineList.TextLine> m_items = new ArrayList<>();

    public ComputationListAdapter(Context context) {
        m_inflater = LayoutInflater.from(context);
    }

    public void setItems(List<TextLineList.TextLine> items) {
        m_items.clear();
        // A null list clears the rows.
        if (items != null) {
            m_items.addAll(items);
        }
        // The whole list is redrawn, with no per-row change animations.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LineHolder(m_inflater.inflate(R.layout.pnl_computation_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        holder.bind(m_items.get(position));
    }

    public static class LineHolder extends RecyclerView.ViewHolder {
        private final TextView m_name;
        private final TextView m_value;

        public LineHolder(View view) {
            super(view);
            m_name = view.findViewById(R.id.pnl_line_name);
            m_value = view.findViewById(R.id.pnl_line_value);
        }

        void bind(TextLineList.TextLine line) {
            m_name.setText(line.getName());
            // A null value shows as empty text, so a recycled row does not keep the value of an
            // earlier line.
            m_value.setText(line.getValue() != null ? line.getValue() : "");
            // The style is set on every bind, both ways, because holders are reused and a bold
            // line would otherwise leave bold text on a normal one.
            int style = line.isBold() ? Typeface.BOLD : Typeface.NORMAL;
            m_name.setTypeface(null, style);
            m_value.setTypeface(null, style);
        }
    }
}
