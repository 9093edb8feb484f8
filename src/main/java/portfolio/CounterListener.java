package portfolio;

/**
 * Gets the order and trade counters of the account (see CounterRegistry). Each screen overrides
 * the forms it uses; the registry calls every form.
 */
public interface CounterListener {

    default void onCounterUpdated(CounterRepository.CounterValues counterValues) {
    }

    default void onCounterValues(CounterRepository.CounterValues counterValues) {
    }

    default void onCountersLoaded(CounterRepository.CounterValues counterValues) {
    }

    /** The counters of the account could not be loaded. */
    default void onCounterFailed(String accountId) {
    }

    default void onError(String reason) {
    }
}
