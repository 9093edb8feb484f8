package zenralio.activity.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Array helpers.
 */
public abstract class ArrayUtil {

    /**
     * Returns an unmodifiable list holding the array's elements in order; null elements are kept.
     */
    public static List toUnmodifiableList(Object[] values) {
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(values)));
    }
}
