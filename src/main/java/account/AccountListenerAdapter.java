package account;

/** An {@link AccountListener} that ignores every event; subclasses override what they need. */
public class AccountListenerAdapter implements AccountListener {
}
