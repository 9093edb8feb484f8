package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.android.AppServices;

/**
 * Keeps the event source registered at startup and the objects bound to it (the persistent
 * settings among them), so they can be looked up and released together.
 */
public final class EventRegistry {

    private static AppServices s_source;
    private static final List<Object> s_bound = new CopyOnWriteArrayList<>();

    private EventRegistry() {
    }

    public static void register(AppServices source) {
        s_source = source;
    }

    public static AppServices source() {
        return s_source;
    }

    /** Binds a listener object; null and repeated objects are ignored. */
    public static void bind(Object target) {
        if (target != null && !s_bound.contains(target)) {
            s_bound.add(target);
        }
    }

    public static void unbind(Object target) {
        s_bound.remove(target);
    }

    public static boolean isBound(Object target) {
        return s_bound.contains(target);
    }

    public static List<Object> bound() {
        return s_bound;
    }
}
