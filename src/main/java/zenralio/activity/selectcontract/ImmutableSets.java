/*
 * Builds an unmodifiable set from varargs, rejecting null elements with NullPointerException and
 * repeats with IllegalArgumentException; of("a", "a") throws on the second "a".
 */
package zenralio.activity.selectcontract;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ImmutableSets {
    public static <T> Set<T> of(T... args) {
        Set<T> set = new HashSet<>(args.length);
        for (T arg : args) {
            if (!set.add(Objects.requireNonNull(arg))) {
                throw new IllegalArgumentException("duplicate element: " + arg);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
