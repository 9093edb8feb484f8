/*
 * Supplies a RecyclerView adapter with seven day choices for filtering trades: today, yesterday
 * and the five days before them. Each choice carries a power-of-two flag equal to 1 shifted by its
 * array index. The constructor builds every label once from the current date and the app locale,
 * so the labels stay as they were when the adapter was created. getPositionForItem turns a
 * single-bit flag back into a position, and binding lets the base adapter apply selection state
 * before the label is set.
 */
package zenralio.activity.trades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.ui.SelectionAdapter;

import java.util.Calendar;

import app.resources.AndroidResources;

public class TradeDayFilterAdapter extends SelectionAdapter {

    public static class DayViewHolder extends SelectionAdapter.SelectableViewHolder {
        public final TextView textView;

        public DayViewHolder(TextView view, SelectionAdapter adapter) {
            super(view, adapter);
            textView = view;
        }
    }

    public static class DayItem {
        public DayItem(int flag, String label) {
            this.flag = flag;
            this.label = label;
        }

        public final int flag;
        public final String label;
    }

    public final LayoutInflater inflater;
    /**
     * Always seven entries, and index i holds flag 1 << i, so the flags run 1, 2, 4 up to 64 and
     * can be ORed together into one mask.
     */
    public final DayItem[] dayItems = new DayItem[7];

    public TradeDayFilterAdapter(Context context) {
        // each day gets its own bit flag
        dayItems[0] = new DayItem(1, AndroidResources.getString(R.string.TODAY));
        dayItems[1] = new DayItem(2, AndroidResources.getString(R.string.YESTERDAY));

        Calendar calendar = Calendar.getInstance();
        // Starts two days back because indexes 0 and 1 already hold today and yesterday. Each loop
        // pass then moves the calendar one more day into the past.
        calendar.add(Calendar.DATE, -2);
        for (int i = 2; i < dayItems.length; i++) {
            String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LanguageUtil.getLocale());
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, LanguageUtil.getLocale());
            int date = calendar.get(Calendar.DATE);

            // Example: at i = 2 the flag is 1 << 2 = 4, and the label joins the short weekday, the
            // short month and the day of month with single spaces.
            dayItems[i] = new DayItem(1 << i, day + " " + month + " " + date);
            calendar.add(Calendar.DATE, -1);
        }

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // The position is the index of the item's single set bit, -1 if there is none
    @Override
    public int getPositionForItem(Object data) {
        // Non-null data that is not a DayItem fails here with a ClassCastException.
        final DayItem item = (DayItem) data;
        if (item != null && item.flag != 0) {
            // Example: flag 8 has 3 trailing zeros and 8 >>> 3 == 1, so it maps to position 3.
            // Flag 12 gives index 2, but 12 >>> 2 == 3, so it returns -1 because more than one bit
            // is set.
            int index = Integer.numberOfTrailingZeros(item.flag);
            if (item.flag >>> index == 1) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public DayItem getItemForPosition(int position) {
        // There is no bounds check, so a position outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        return dayItems[position];
    }

    @Override
    public TradeDayFilterAdapter.DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, because it is cast directly and becomes the
        // holder's only view.
        TextView textView = (TextView) inflater.inflate(R.layout.trades_day_recycler_view_item, parent, false);
        return new TradeDayFilterAdapter.DayViewHolder(textView, this);
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
        final TradeDayFilterAdapter.DayViewHolder holder = (TradeDayFilterAdapter.DayViewHolder) viewHolder;
        // Selection state is bound first, and the item's label is set afterwards.
        super.bindSelectionState(holder, position);
        TradeDayFilterAdapter.DayItem item = getItemForPosition(position);
        holder.textView.setText(item.label);
    }

    @Override
    public int getItemCount() {
        return dayItems.length;
    }
}
