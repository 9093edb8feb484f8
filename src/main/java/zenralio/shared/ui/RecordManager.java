package zenralio.shared.ui;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the set of record kinds (link types) a screen asks for in one request.
 */
public final class RecordManager {

    private RecordManager() {
    }

    /** The given kinds, in the given order, without repeats. */
    @SafeVarargs
    public static <T> Set<T> of(T... kinds) {
        Set<T> set = new LinkedHashSet<>();
        Collections.addAll(set, kinds);
        return set;
    }
}
