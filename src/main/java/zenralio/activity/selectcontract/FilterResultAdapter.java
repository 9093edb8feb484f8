/*
 * Lists the security types of a FilterResultModel as check boxes, each showing and changing that
 * type's selection in the model. The model is both the source of order and count, through types(),
 * and the store of selections, so the adapter keeps no state of its own.
 */
package zenralio.activity.selectcontract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.contracts2.SecurityType;

import zenralio.app.R;

/**
 * One row per security type of the search filter: its name and a box that picks it.
 */
public class FilterResultAdapter extends RecyclerView.Adapter<FilterResultAdapter.TypeHolder> {

    public static class TypeHolder extends RecyclerView.ViewHolder {
        public final CheckBox check;

        public TypeHolder(View view) {
            super(view);
            check = view.findViewById(R.id.filter_result_type);
        }
    }

    private final FilterResultModel m_model;

    public FilterResultAdapter(FilterResultModel model) {
        m_model = model;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_result_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, int position) {
        final SecurityType type = m_model.types().get(position);
        // The old listener is removed before setChecked, or a recycled box would write this row's
        // state into the type it showed before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(type.getDisplayName());
        holder.check.setChecked(m_model.isSelected(type));
        // The lambda captures this row's type, so a later check change updates the right type in
        // the model.
        holder.check.setOnCheckedChangeListener((button, checked) -> m_model.setSelected(type, checked));
    }

    @Override
    public int getItemCount() {
        return m_model.types().size();
    }
}
