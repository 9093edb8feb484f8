package core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The live subscriptions that registered themselves; held weakly, so a subscription nobody uses
 * any more drops out by itself.
 */
public final class Subscribers {

    private static final Map<Object, Boolean> s_registered = Collections.synchronizedMap(new WeakHashMap<>());

    private Subscribers() {
    }

    public static void register(Object subscriber) {
        if (subscriber != null) {
            s_registered.put(subscriber, Boolean.TRUE);
        }
    }

    public static List<Object> registered() {
        synchronized (s_registered) {
            return new ArrayList<>(s_registered.keySet());
        }
    }
}
