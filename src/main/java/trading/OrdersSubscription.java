package trading;

/**
 * The live orders feed that screens share (SubscriptionManager.getOrdersSubscription).
 */
public class OrdersSubscription {
}
