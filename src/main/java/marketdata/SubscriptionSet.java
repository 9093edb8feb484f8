package marketdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import control.LoginListener;
import control.MktDataChangesSet;
import control.Record;

import utils.Logger;

/**
 * The subscribers of one record. Its fields are the union of the subscribers' fields (in the order
 * they were first asked for); its filter is the first filter a subscriber gives. Changes are handed
 * to the subscribers whose fields they touch.
 */
public class SubscriptionSet {
    private final List<LoginListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile String m_flushedPortfolio;
    private static final Integer[] POSITION_COLUMNS = {ColumnIds.POSITION, ColumnIds.MARKET_VALUE, ColumnIds.AVERAGE_PRICE, ColumnIds.AVG_PRICE,
            ColumnIds.COST_BASIS, ColumnIds.DAILY_PNL, ColumnIds.DAILY_PNL_PCT, ColumnIds.UNREALIZED_PNL, ColumnIds.FORMATTED_UNREALIZED_PNL,
            ColumnIds.UNREALIZED_PNL_PERC, ColumnIds.PNL_PERCENT, ColumnIds.REALIZED_PNL};

    /** Adds a subscriber (once) and returns the new field union. */
    public List add(LoginListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
        return getFields();
    }

    public List remove(LoginListener listener) {
        m_listeners.remove(listener);
        return getFields();
    }

    public boolean isEmpty() { return m_listeners.isEmpty(); }
    public int size() { return m_listeners.size(); }
    public List<LoginListener> listeners() { return new ArrayList<>(m_listeners); }

    public List getFields() {
        IntFlags union = new IntFlags();
        for (LoginListener l : m_listeners) {
            IntFlags f = l.getFields();
            if (f != null) {
                union.merge(f);
            }
        }
        return new ArrayList<>(union.getValues());
    }

    public String getFilter() {
        for (LoginListener l : m_listeners) {
            String filter = l.getFilter();
            if (filter != null && filter.length() > 0) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Tells each subscriber whose fields include one of the changed columns (every subscriber for
     * an unknown column set). A failing subscriber is logged and the others still get the change.
     */
    public void notifyChanges(Object columns, Record record, MktDataChangesSet changes) {
        for (LoginListener l : m_listeners) {
            if (touches(l, columns)) {
                notifyOne(l, record, changes);
            }
        }
    }

    public void notifyFullSnapshot(Record record, MktDataChangesSet changes) {
        for (LoginListener l : m_listeners) {
            notifyOne(l, record, changes);
        }
    }

    /**
     * Ends one round of notifications. Portfolio data that came in the round (the record's holder takes it
     * without change entries) is told as changes of the position's columns.
     */
    public void flush(Record record) {
        String portfolio = record.portfolioValue == null ? null : record.portfolioValue.getRaw();
        if (portfolio != null && !portfolio.equals(m_flushedPortfolio)) {
            MktDataChangesSet changes = new MktDataChangesSet();
            for (Integer column : POSITION_COLUMNS) {
                changes.add(app.brarovia.FieldTags.PORTFOLIO_DATA.getId(), column, m_flushedPortfolio, portfolio);
            }
            m_flushedPortfolio = portfolio;
            notifyChanges(changes.getColumns(), record, changes);
        }
    }

    private static boolean touches(LoginListener l, Object columns) {
        if (!(columns instanceof Collection)) {
            return true;
        }
        IntFlags fields = l.getFields();
        if (fields == null || fields.getValues().isEmpty()) {
            return true;
        }
        for (Object c : (Collection) columns) {
            if (c == null || fields.getValues().contains(c)) {
                return true;
            }
        }
        return false;
    }

    private static void notifyOne(LoginListener l, Record record, MktDataChangesSet changes) {
        try {
            l.onRecordChanged(record, changes);
        } catch (Throwable e) {
            Logger.err("SubscriptionSet: listener " + l.getName() + " failed", e);
        }
    }

    public void logState(Object owner) {
        Logger.debug("SubscriptionSet of " + owner + ": " + m_listeners.size() + " listeners, fields=" + getFields());
    }

    @Override
    public String toString() {
        return "SubscriptionSet" + getFields();
    }
}
