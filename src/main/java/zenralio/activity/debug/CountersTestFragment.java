/*
 * A debug page that lists the counters stored as JSON in user persistent storage and lets each one
 * be reset, increased or marked processed. A row click goes from the view holder through a weakly
 * held listener to the adapter's listener, which maps the row position to a CounterMgr.CounterType
 * by name and calls CounterMgr. The adapter then re-reads and re-parses the whole stored JSON and
 * redraws every row. The list therefore always mirrors storage rather than keeping its own model
 * of the counters.
 */
package zenralio.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.CounterMgr;
import zenralio.shared.persistent.UserPersistentStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringUtils;

/**
 * This is a test page meant to facilitate easy manipulation of counters.
 */
public class CountersTestFragment extends BaseFragment {

    /**
     * Resource id inflated by onCreateViewGuarded for the page's root view.
     */
    public int layout() {
        return zenralio.app.R.layout.counters_test;
    }

    public CountersTestFragment() {
    }

    @Override
    public void onCreateGuarded(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself.
        View ret = inflater.inflate(layout(), container, false);
        RecyclerView list = ret.findViewById(R.id.counters);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each time the view is created, a new adapter is made, and it reads the counters from
        // storage at that moment.
        list.setAdapter(new CounterAdapter());

        return ret;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        // The page uses no subscription, so the shared EMPTY value is returned.
        return BaseSubscription.EMPTY;
    }

    @Override
    public String toString() {
        // DebugActivity's pager uses toString as the tab title, so this text is the tab label.
        return "App Counters";
    }

    /**
     * Holds the parsed counter rows and the one listener that every row shares.
     */
    public static class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {
        /**
         * The field initializer runs loadCounters during construction; loadCounters reads only
         * storage, so it does not depend on listener having been set yet.
         */
        public List<CounterItem> items = loadCounters();
        /**
         * The adapter keeps the only strong reference to this listener, since view holders hold it
         * weakly; it stays alive as long as the adapter does.
         */
        public final CounterListener listener = new CounterListener() {
            @Override
            public void onReset(int position) {
                // A row whose name matches no CounterType yields null, and the click then changes
                // nothing.
                CounterMgr.CounterType type = findType(position);
                if (type == null) {
                    return;
                }
                CounterMgr.resetCounter(type);
                // The storage state after the change is reloaded and then every row is rebound,
                // because one change can alter the stored JSON of that counter.
                items = loadCounters();
                notifyDataSetChanged();
            }

            @Override
            public void onIncrease(int position) {
                CounterMgr.CounterType type = findType(position);
                if (type == null) {
                    return;
                }
                CounterMgr.increaseCounter(type);
                items = loadCounters();
                notifyDataSetChanged();
            }

            @Override
            public void onProcessChanged(int position, boolean processed) {
                CounterMgr.CounterType type = findType(position);
                if (type == null) {
                    return;
                }
                // The processed flag is the row checkbox's state at the moment the process button
                // was tapped.
                CounterMgr.processCounter(type, processed);
                items = loadCounters();
                notifyDataSetChanged();
            }

            // Looks through all CounterType values and returns the first whose counter name equals
            // the row's name under StringUtils.areEqual; the position must index the current items
            // list.
            public CounterMgr.CounterType findType(int position) {
                CounterItem item = items.get(position);
                for (CounterMgr.CounterType type : CounterMgr.CounterType.values()) {
                    if (StringUtils.areEqual(type.getCounterName(), item.getName())) {
                        return type;
                    }
                }
                return null;
            }
        };

        @Override
        public @NonNull CounterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Create a new view, which defines the UI of the list item
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(zenralio.app.R.layout.counters_test_row, parent, false);
            // Every holder gets the same adapter-owned listener.
            return new CounterViewHolder(view, listener);
        }

        /**
         * Each top-level key of the stored JSON becomes one item whose data is that key's nested
         * object; on a JSONException the stack trace is printed and the items collected so far are
         * returned, so unparsable storage gives an empty list and a key whose value is not an
         * object ends the list at that point.
         */
        public final List<CounterItem> loadCounters() {
            List<CounterItem> ret = new ArrayList<>();
            JSONObject data;
            try {
                data = new JSONObject(UserPersistentStorage.instance().countersData());
                for (Iterator<String> ii = data.keys(); ii.hasNext(); ) {
                    String name = ii.next();
                    ret.add(new CounterItem(name, data.getJSONObject(name)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the list most recently loaded.
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CounterViewHolder holder, int position) {
            // Each row shows its counter's full JSON, so the effect of a button tap appears after
            // the reload.
            holder.bind(items.get(position));
        }

        /**
         * An inner class, so each holder keeps a reference to its adapter.
         */
        public class CounterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * The holder keeps the listener only weakly; if it is collected, clicks are ignored.
             */
            public WeakReference<CounterListener> listenerRef;
            public TextView dataText;

            public Button resetButton;
            public Button increaseButton;
            public Button processButton;
            public CheckBox processCheck;

            public CounterViewHolder(View container, CounterListener listener) {
                super(container);
                this.listenerRef = new WeakReference<>(listener);
                this.dataText = container.findViewById(R.id.data);
                this.processCheck = container.findViewById(R.id.process_check);
                this.increaseButton = container.findViewById(R.id.increase);
                this.resetButton = container.findViewById(R.id.reset);
                this.processButton = container.findViewById(R.id.process);
                // The three buttons share onClick; the checkbox has no listener and is read only
                // when the process button is tapped.
                this.resetButton.setOnClickListener(this);
                this.increaseButton.setOnClickListener(this);
                this.processButton.setOnClickListener(this);
            }

            public void bind(CounterItem item) {
                dataText.setText(item.getData().toString());
            }

            @Override
            public void onClick(View v) {
                CounterListener l = listenerRef.get();
                if (l == null) {
                    return;
                }
                // The clicked view's id chooses the action, and getAdapterPosition supplies the
                // row at click time.
                if (v.getId() == increaseButton.getId()) {
                    l.onIncrease(getAdapterPosition());
                } else if (v.getId() == resetButton.getId()) {
                    l.onReset(getAdapterPosition());
                } else if (v.getId() == processButton.getId()) {
                    l.onProcessChanged(getAdapterPosition(), processCheck.isChecked());
                }
            }
        }
    }

    /**
     * An immutable pair of a counter's key name and its stored JSON object.
     */
    public static class CounterItem {
        public final String name;
        public final JSONObject data;

        public CounterItem(String name, JSONObject data) {
            this.name = name;
            this.data = data;
        }

        public JSONObject getData() {
            return data;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each callback receives the adapter position of the row whose button was tapped.
     */
    public interface CounterListener {
        void onReset(int i);

        void onIncrease(int i);

        void onProcessChanged(int i, boolean checked);
    }
}
