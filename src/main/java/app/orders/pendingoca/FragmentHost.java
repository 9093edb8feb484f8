package app.orders.pendingoca;

/**
 * Receives results of screens started for a result (ServiceLocator.getActivityResults).
 */
public interface FragmentHost {
}
