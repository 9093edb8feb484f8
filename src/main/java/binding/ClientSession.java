package binding;

/**
 * Binding of the positions data to the screens (SubscriptionManager.getPositionsBinding).
 */
public class ClientSession {
}
