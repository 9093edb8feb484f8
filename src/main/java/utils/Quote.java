package utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list type of the quote pages: the saved pages of the watchlist screen, and the contracts of
 * one page. normalize() drops empty and repeated entries; resetModified() clears the modified flag
 * of every entry that keeps one, and the list's own flag, which adding, removing or replacing an
 * entry sets.
 */
public class Quote extends CopyOnWriteArrayList {

    private volatile boolean m_modified;

    /** An entry that remembers whether it was changed since it was last saved. */
    public interface Modifiable {
        boolean isModified();
        void resetModified();
    }

    public Quote() {
    }

    public Quote(Collection items) {
        super(items);
    }

    public void normalize() {
        LinkedHashSet unique = new LinkedHashSet();
        for (Object o : this) {
            if (o != null) {
                unique.add(o);
            }
        }
        if (unique.size() != size()) {
            clear();
            addAll(unique);
        }
    }

    /** True when the list holds at least one entry. */
    public boolean hasQuotes() {
        return !isEmpty();
    }

    /** True when entries were added, removed or replaced since the last resetModified(). */
    public boolean isModified() {
        return m_modified;
    }

    @Override
    public boolean add(Object o) {
        m_modified = true;
        return super.add(o);
    }

    @Override
    public void add(int index, Object o) {
        m_modified = true;
        super.add(index, o);
    }

    @Override
    public boolean addAll(Collection c) {
        m_modified = true;
        return super.addAll(c);
    }

    @Override
    public Object set(int index, Object o) {
        m_modified = true;
        return super.set(index, o);
    }

    @Override
    public Object remove(int index) {
        m_modified = true;
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        m_modified = true;
        return super.remove(o);
    }

    @Override
    public void clear() {
        m_modified = true;
        super.clear();
    }

    public void resetModified() {
        m_modified = false;
        for (Object o : this) {
            if (o instanceof Modifiable) {
                ((Modifiable) o).resetModified();
            }
        }
    }
}
