package utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list type of the quote pages: the saved pages of the watchlist screen, and the contracts of
 * one page. normalize() drops empty and repeated entries; resetModified() clears the modified flag
 * of every entry that keeps one.
 */
public class Quote extends CopyOnWriteArrayList {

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

    public void resetModified() {
        for (Object o : this) {
            if (o instanceof Modifiable) {
                ((Modifiable) o).resetModified();
            }
        }
    }
}
