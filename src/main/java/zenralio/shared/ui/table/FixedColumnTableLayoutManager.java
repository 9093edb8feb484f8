package zenralio.shared.ui.table;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import calraria.TableHorizontalOffsetProvider;

/**
 * Lays the rows of a table out one under the other and scrolls all of them sideways together:
 * the fixed first column of each {@link FixedColumnRowLayout} row stays, the other cells move by
 * the shared horizontal offset, from 0 down to -(maxScroll + gap).
 */
public class FixedColumnTableLayoutManager extends LinearLayoutManager implements TableHorizontalOffsetProvider {

    private final int m_maxScroll;
    private final int m_gapSize;
    private int m_horizontalOffset;
    private boolean m_active = true;
    private boolean m_horizontalScrollEnabled = true;
    private boolean m_scrollRequested;

    public FixedColumnTableLayoutManager(Context context, int maxScroll, int gapSize) {
        super(context, RecyclerView.VERTICAL, false);
        m_maxScroll = Math.max(0, maxScroll);
        m_gapSize = Math.max(0, gapSize);
    }

    /** An inactive manager (its page is not shown) does not scroll sideways. */
    public void setActive(boolean active) {
        m_active = active;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        m_horizontalScrollEnabled = enabled;
        if (!enabled) {
            setHorizontalOffset(0);
        }
    }

    /** Set when a row is to be scrolled into view at the next layout (a contract was added). */
    public void setScrollRequested(boolean requested) {
        m_scrollRequested = requested;
    }

    public boolean isScrollRequested() {
        return m_scrollRequested;
    }

    public int firstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    public int lastVisiblePosition() {
        return findLastVisibleItemPosition();
    }

    @Override
    public boolean canScrollHorizontally() {
        return m_active && m_horizontalScrollEnabled && m_maxScroll + m_gapSize > 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int oldOffset = m_horizontalOffset;
        final int newOffset = Math.max(-(m_maxScroll + m_gapSize), Math.min(0, oldOffset - dx));
        setHorizontalOffset(newOffset);
        return oldOffset - newOffset;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        m_scrollRequested = false;
        offsetChanged();
    }

    @Override
    public int getHorizontalOffset() {
        return m_horizontalOffset;
    }

    @Override
    public void setHorizontalOffset(int offset) {
        if (m_horizontalOffset != offset) {
            m_horizontalOffset = offset;
            offsetChanged();
        }
    }

    @Override
    public void offsetChanged() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof FixedColumnRowLayout) {
                ((FixedColumnRowLayout) child).setHorizontalOffset(m_horizontalOffset);
            }
        }
    }
}
