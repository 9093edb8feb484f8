package zenralio.shared.persistent;

/**
 * One of the persistent store's session-token slots (TST, ST, SST): a {@link TokenStorage} whose
 * changes are saved through the store's callback.
 */
public class TokenStore extends TokenStorage {

	public TokenStore(String name, Runnable saveCallback) {
		super(name, saveCallback);
	}
}
