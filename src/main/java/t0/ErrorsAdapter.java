/*
 * Feeds a RecyclerView with one row per LorvaViaErrorMessages constant, each built in code as a
 * vertical pair of texts: the constant's name over its getText. Positions map straight to
 * constants and back by ordinal. Clicks and selection are left to SelectionAdapter, which receives
 * each holder.
 */
package t0;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.lorvavia.LorvaViaErrorMessages;
import zenralio.shared.ui.SelectionAdapter;

/**
 * The list of every error the device authenticator can show: its name and its text; a tap gives
 * the error to the adapter's click listener.
 */
public class ErrorsAdapter extends SelectionAdapter {

    public final Activity activity;
    /**
     * values() lists the constants in declaration order, so a row's position equals the constant's
     * ordinal, which getPositionForItem relies on.
     */
    public final LorvaViaErrorMessages[] errors = LorvaViaErrorMessages.values();

    public ErrorsAdapter(Activity activity) {
        super(0, 0);
        this.activity = activity;
    }

    public static class ErrorViewHolder extends SelectionAdapter.SelectableViewHolder {
        public final TextView nameView;
        public final TextView textView;

        public ErrorViewHolder(LinearLayout item, TextView name, TextView text, SelectionAdapter adapter) {
            super(item, adapter);
            nameView = name;
            textView = text;
        }
    }

    @Override
    public Object getItemForPosition(int position) {
        return errors[position];
    }

    @Override
    public int getPositionForItem(Object item) {
        // Anything other than one of these constants, null included, gives -1.
        return item instanceof LorvaViaErrorMessages ? ((LorvaViaErrorMessages) item).ordinal() : -1;
    }

    @Override
    public int getItemCount() {
        return errors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels, e.g. density 2.0 gives 24 px of padding on every side.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        // setTextSize without a unit takes scaled pixels (sp). The colours are opaque ARGB greys,
        // darker for the name.
        name.setTextSize(16);
        name.setTextColor(0xFF222222);
        TextView text = new TextView(parent.getContext());
        text.setTextColor(0xFF555555);
        item.addView(name);
        item.addView(text);
        return new ErrorViewHolder(item, name, text, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes ErrorViewHolder.
        ErrorViewHolder h = (ErrorViewHolder) holder;
        h.nameView.setText(errors[position].name());
        h.textView.setText(errors[position].getText());
    }
}
