/*
 * Feeds a RecyclerView grid from the rows of a TableModel. Each MktDataRow row becomes one cell
 * that shows the row's label resource and the record's value for the row's field tag, or "-" when
 * there is no value. setTable swaps the model in, and refresh rebinds every cell after the
 * record's values change. A tap on any cell runs the expander callback given at construction.
 */
package app.columns;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import control.Record;

import strings.StringUtils;

import zenralio.app.R;
import zenralio.shared.ui.table.TableFactory;
import zenralio.shared.ui.table.TableModel;

/**
 * Shows a market data table (TableFactory) of a record as a grid of cells: each cell the row's
 * label and the record's value of the row's field ("-" while the record has none).
 */
public class MktDataAdapter extends RecyclerView.Adapter<MktDataAdapter.CellHolder> {

    /**
     * Finds the two text views of an inflated cell once per holder, so that binding does not
     * search the view tree again.
     */
    static class CellHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        CellHolder(View view) {
            super(view);
            label = view.findViewById(R.id.cd4_mkt_cell_label);
            value = view.findViewById(R.id.cd4_mkt_cell_value);
        }
    }

    private final Activity m_activity;
    private final Record m_record;
    private final Runnable m_expanderClickListener;
    /**
     * Stays null until setTable is called. While it is null, rows() is empty and the grid shows no
     * cells.
     */
    private TableModel m_table;

    public MktDataAdapter(Activity activity, Record record, Runnable expanderClickListener) {
        m_activity = activity;
        m_record = record;
        m_expanderClickListener = expanderClickListener;
    }

    public Record record() {
        return m_record;
    }

    /**
     * A null table makes the grid drop its cells at once through notifyDataSetChanged. A non-null
     * table is given this adapter through its own setAdapter, and no notify is made here.
     */
    public void setTable(TableModel table) {
        m_table = table;
        if (table != null) {
            table.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> rows() {
        // The unchecked cast lets rows of any type be tested with instanceof during binding.
        return m_table != null ? (List<Object>) m_table.getRows() : Collections.emptyList();
    }

    /** The record's values changed: the cells show them again. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the one cell layout.
        return 0;
    }

    @NonNull
    @Override
    public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(m_activity).inflate(R.layout.contract_details_4_mkt_data_cell, parent, false);
        // All cells share the one expander action. A null callback makes taps do nothing.
        view.setOnClickListener(v -> {
            if (m_expanderClickListener != null) {
                m_expanderClickListener.run();
            }
        });
        return new CellHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CellHolder holder, int position) {
        Object row = rows().get(position);
        if (row instanceof TableFactory.MktDataRow) {
            TableFactory.MktDataRow cell = (TableFactory.MktDataRow) row;
            holder.label.setText(cell.labelId);
            // A missing record gives a null value, which shows as "-" just like an empty field: a
            // field tag the record holds as "" displays "-".
            String value = m_record != null ? m_record.getFieldValue(cell.fieldTag) : null;
            holder.value.setText(StringUtils.isNotEmpty(value) ? value : "-");
        }
    }
}
