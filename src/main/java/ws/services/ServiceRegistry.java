package ws.services;

import java.util.Map;
import java.util.function.Supplier;

/**
 * The app's web services by name ("agg-trade-data": the aggregated trades service).
 */
public final class ServiceRegistry {
    private static final Map<String, Supplier<Object>> SERVICES = Map.of(
            "agg-trade-data", AggTradeDataService::instance);

    private ServiceRegistry() {
    }

    /** The service of the name; null for a name the app has no service of. */
    public static Object get(String name) {
        Supplier<Object> service = SERVICES.get(name);
        return service != null ? service.get() : null;
    }
}
