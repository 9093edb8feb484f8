package binding;

/**
 * Binding of the quotes data to the screens (SubscriptionManager.getQuotesBinding).
 */
public class ServerSession {
}
