/*
 * save writes two ints, a scroll position and a pixel offset, under the keys below, and restore
 * reads them back and applies them later on the view's message queue. For a list view the position
 * is the index of the first visible row and the offset is that row's top edge; for any other view
 * the position is its vertical scroll and the offset is 0. The instance-state and intent methods
 * only pick the bundle to use and then call save or restore.
 */
package zenralio.shared.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps the scroll position of a list or scroll view across recreation: in the saved instance
 * state, in fragment arguments or in the activity's intent.
 */
public class StateSaver {
    public static final String KEY_POSITION = "zenralio.state.scroll.position";
    public static final String KEY_OFFSET = "zenralio.state.scroll.offset";

    private final View m_view;

    public StateSaver(View view) {
        m_view = view;
    }

    private int position() {
        if (m_view instanceof AbsListView) {
            return ((AbsListView) m_view).getFirstVisiblePosition();
        }
        return m_view.getScrollY();
    }

    /**
     * The first child's top is relative to the list and is negative when that row is partly
     * scrolled off (e.g. -30); it is 0 when the list has no children.
     */
    private int offset() {
        if (m_view instanceof AbsListView) {
            View first = ((AbsListView) m_view).getChildAt(0);
            return first == null ? 0 : first.getTop();
        }
        return 0;
    }

    public void save(Bundle state) {
        if (state != null && m_view != null) {
            state.putInt(KEY_POSITION, position());
            state.putInt(KEY_OFFSET, offset());
        }
    }

    public void restore(Bundle state) {
        // A bundle without the position key leaves the view as it is.
        if (state == null || m_view == null || !state.containsKey(KEY_POSITION)) {
            return;
        }
        final int pos = state.getInt(KEY_POSITION);
        final int off = state.getInt(KEY_OFFSET);
        // Posting runs the scroll after the current pass on the UI thread instead of during
        // restore.
        m_view.post(() -> {
            // Only ListView takes the offset; other list views restore the row alone, and a plain
            // view reads the position as its y scroll.
            if (m_view instanceof android.widget.ListView) {
                ((android.widget.ListView) m_view).setSelectionFromTop(pos, off);
            } else if (m_view instanceof AbsListView) {
                ((AbsListView) m_view).setSelection(pos);
            } else {
                m_view.scrollTo(0, pos);
            }
        });
    }

    public void saveInstanceState(Bundle outState) {
        save(outState);
    }

    public void restoreInstanceState(Bundle savedState) {
        restore(savedState);
    }

    public void saveToIntent(Intent intent) {
        if (intent != null) {
            Bundle b = new Bundle();
            save(b);
            // putExtras merges, so an earlier scroll state already in the intent is overwritten.
            intent.putExtras(b);
        }
    }

    public void restoreFromIntent(Intent intent) {
        if (intent != null) {
            restore(intent.getExtras());
        }
    }
}
