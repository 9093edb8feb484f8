package zenralio.activity.orders.orderconditions;

/**
 * Arguments of the order-conditions screen, started for a result by
 * ServiceLocator.launchWithResult.
 */
public class OrderConditionArgs {
}
