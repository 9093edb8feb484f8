/*
 * Keeps the closable currencies and, separately, the checked ones, and shows each currency as a
 * plain CheckBox row built in code. setItems filters the incoming list, setSelectedItems replaces
 * the checks, and each box toggle adds or removes its item. After a change, notifySelection passes
 * the checked rows to the listener in list order, built through getItems. Lookups use contains,
 * indexOf and retainAll, so matching relies on CurrencyItem equality.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import currency.CurrencyItem;

/**
 * The currencies that can be closed (included, not the base currency), one checkable row each
 * with its code and balance. getItems answers the checked ones; the selection listener is told
 * each time the user checks or unchecks a row, and when setSelectedItems checks rows.
 */
public class CloseCurrenciesAdapter extends RecyclerView.Adapter<CloseCurrenciesAdapter.Holder> {

    /** Told the checked rows after each change: their positions and currency codes. */
    public interface SelectionListener {
        void onSelectionChanged(CloseCurrenciesAdapter adapter, List<Integer> indexes, List<String> codes);
    }

    private final Context m_context;
    private final List<CurrencyItem> m_items = new ArrayList<>();
    private final List<CurrencyItem> m_selected = new ArrayList<>();
    private SelectionListener m_listener;

    public CloseCurrenciesAdapter(Context context) {
        m_context = context;
    }

    public void setItems(List<CurrencyItem> items) {
        m_items.clear();
        if (items != null) {
            for (CurrencyItem item : items) {
                if (item.isIncluded() && !item.isBaseCurrency()) {
                    m_items.add(item);
                }
            }
        }
        // Keeps a check only if an equal item is still listed, so checks survive a reload of equal
        // items; the listener is not told about checks dropped here.
        m_selected.retainAll(m_items);
        notifyDataSetChanged();
    }

    /** Checks the given currencies; null (no choice made yet) checks every row. */
    public void setSelectedItems(List<CurrencyItem> selected) {
        m_selected.clear();
        for (CurrencyItem item : m_items) {
            if (selected == null || selected.contains(item)) {
                m_selected.add(item);
            }
        }
        notifyDataSetChanged();
        // With no rows the listener is not called, even though the checks were just cleared.
        if (!m_items.isEmpty()) {
            notifySelection();
        }
    }

    /** The checked currencies, in list order. */
    public List<CurrencyItem> getItems() {
        final List<CurrencyItem> checked = new ArrayList<>();
        for (CurrencyItem item : m_items) {
            if (m_selected.contains(item)) {
                checked.add(item);
            }
        }
        return checked;
    }

    public void setSelectionListener(SelectionListener listener) {
        m_listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Only the listener is dropped; later toggles change the checks but notify no one.
     */
    public void release() {
        m_listener = null;
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null context falls back to the parent's, so the adapter can be built without one.
        final CheckBox view = new CheckBox(m_context != null ? m_context : parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CurrencyItem item = m_items.get(position);
        final CheckBox view = holder.checkBox;
        // Clearing the old listener first stops setChecked on a recycled box from firing the
        // previous row's lambda and changing that item's check.
        view.setOnCheckedChangeListener(null);
        view.setText(item.getBalance() != null ? item.getCode() + "  " + item.getBalance() : item.getCode());
        view.setChecked(m_selected.contains(item));
        view.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                // Guards against adding the same item twice, since remove drops only its first
                // occurrence.
                if (!m_selected.contains(item)) {
                    m_selected.add(item);
                }
            } else {
                m_selected.remove(item);
            }
            notifySelection();
        });
    }

    private void notifySelection() {
        final SelectionListener listener = m_listener;
        if (listener == null) {
            return;
        }
        final List<Integer> indexes = new ArrayList<>();
        final List<String> codes = new ArrayList<>();
        // Indexes come from indexOf on the shown list; for example rows USD, EUR, GBP with GBP and
        // USD checked give indexes [0, 2] and codes [USD, GBP].
        for (CurrencyItem item : getItems()) {
            indexes.add(m_items.indexOf(item));
            codes.add(item.getCode());
        }
        listener.onSelectionChanged(this, indexes, codes);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        Holder(CheckBox view) {
            super(view);
            checkBox = view;
        }
    }
}
