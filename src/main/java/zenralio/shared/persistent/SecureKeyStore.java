package zenralio.shared.persistent;

import com.connection.auth2.SessionToken;

/**
 * The permanent session-token key store (PST). It is decoded from its saved text first and then
 * opened; a token moved in from the old raw key file is stored here.
 */
public class SecureKeyStore extends TokenStorage {
	private boolean m_open;

	public SecureKeyStore(String name, Runnable saveCallback) {
		super(name, saveCallback);
	}

	/** Marks the store ready after its saved content was decoded. */
	public void open() {
		m_open = true;
	}

	public boolean isOpen() {
		return m_open;
	}

	/** True when a token with bytes is held. */
	public boolean hasData() {
		SessionToken token = getToken();
		return token != null && token.data() != null && !token.data().isEmpty();
	}

	public void store(SessionToken token) {
		storeToken(token);
	}

	/** Drops the held token and saves the empty store. */
	public void clear() {
		clearToken();
	}
}
