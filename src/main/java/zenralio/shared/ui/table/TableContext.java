package zenralio.shared.ui.table;

import android.app.Activity;

/**
 * What hosts a table (an activity or a fragment): the adapter reaches the screen through it.
 */
public interface TableContext {

    /** @return the activity the table is shown in. */
    Activity activity();

    /** A table context that is simply an activity. */
    class ActivityContext implements TableContext {
        private final Activity m_activity;

        public ActivityContext(Activity activity) {
            m_activity = activity;
        }

        @Override
        public Activity activity() {
            return m_activity;
        }
    }
}
