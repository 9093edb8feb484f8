package zenralio.activity.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public abstract class Lists {

    /** An unmodifiable list of the items, in order. */
    public static List of(Object[] items) {
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(items)));
    }
}
