/*
 * Stores at most one SessionToken in an EncryptedStorage item list, converting it to a list of up
 * to seven strings (user, type id, Base64 token bytes, timestamp, expiry, two extras) and back.
 * storeToken replaces the list's contents and then runs the save callback given at construction,
 * so clearing data and updating the timestamp both end in that callback. Only token data marked
 * with STORAGE encryption can be stored. Reads go through getToken, which returns the first item
 * or null.
 */
package zenralio.shared.persistent;

import android.util.Base64;

import zenralio.shared.app.AppFlags;

import com.connection.auth2.AuthConnection;
import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionTokenType;

import java.util.ArrayList;
import java.util.List;

import strings.StringUtils;

import utils.Logger;

public class TokenStorage extends EncryptedStorage {
	public final Runnable saveCallback;

	public TokenStorage(String name, Runnable saveCallback) {
		super(name);
		this.saveCallback = saveCallback;
	}

	@Override
	public List encode(Object token) {
		return encodeToken((SessionToken) token);
	}

	@Override
	public String keyFor(String key) {
		// Adds the fixed prefix to every key, so these entries are named apart from those of other
		// storages.
		return "TokenStorage:" + key;
	}

	/**
	 * Does nothing when no token is stored.
	 */
	public void clearToken() {
		clearTokenData(getToken());
	}

	public void clear() {
		clearToken();
	}

	/**
	 * Keeps the user and type but stores empty byte data with timestamp 0, so hasToken stays true
	 * afterwards.
	 */
	public void clearTokenData(SessionToken token) {
		if (token != null) {
			SessionToken copy = new SessionToken(token.user(),
					TokenByteData.EMPTY,
					token.type(), 0L);
			storeTokenSafely(copy, "Failed to clear token data!");
		}
	}

	/**
	 * An empty list yields a dummy token with no type. Otherwise the first four entries are read
	 * without size checks, and positions 4 to 6 default to null or empty text. A non-numeric type
	 * id is logged and leaves the type null, and an empty user yields a dummy token of the parsed
	 * type. Empty timestamp, data and expiry strings become 0, an empty byte array and 0; for
	 * example, ["u", "3", "", ""] gives user u, type id 3, no bytes and 0 for both times. A
	 * non-numeric timestamp or expiry makes Long.parseLong throw.
	 */
	@Override
	public SessionToken decode(List items) {
		int itemsSize = items.size();
		if (itemsSize == 0) {
			getLogger().warning(".decodeRecord no items to decode. Using dummy token");
			return SessionToken.dummy(null);
		}
		String user = (String) items.get(0);
		String typeName = (String) items.get(1);
		String enc6 = (String) items.get(2);
		String timestampStr = (String) items.get(3);
		String expiresStr = itemsSize > 4
				? (String) items.get(4)
				: null;
		String extra5 = itemsSize > 5
				? (String) items.get(5)
				: "";
		String extra6 = itemsSize > 6
				? (String) items.get(6)
				: "";
		XYZSessionTokenType type = null;
		try {
			type = XYZSessionTokenType.byId(Integer.parseInt(typeName));
		} catch (NumberFormatException e) {
			getLogger().err("decodeRecord. Failed to decode token type:" + typeName);
		}
		if (StringUtils.isEmpty(user)) {
			getLogger().warning(".decodeRecord user is empty. Using dummy token");
			return SessionToken.dummy(type);
		}
		long timestamp = StringUtils.isEmpty(timestampStr) ? 0 : Long.parseLong(timestampStr);
		byte[] enc6bytes = StringUtils.isEmpty(enc6) ? new byte[0] : Base64.decode(enc6, Base64.NO_WRAP);
		long expires = StringUtils.isEmpty(expiresStr) ? 0L : Long.parseLong(expiresStr);
		// Marks the decoded bytes as STORAGE-encrypted, the only kind storeToken accepts.
		TokenByteData data = new TokenByteData(enc6bytes, TokenByteData.ENCRYPTION.STORAGE);
		return new SessionToken(user, data, type,
				timestamp, expires, extra5, extra6);
	}

	/**
	 * Writes the same positions decode reads. A null type becomes empty text, which decode's parse
	 * rejects, so that token reads back with a null type after a log line. Timestamps and expiries
	 * unset per Logger.isUnset are written as "0" and read back as 0.
	 */
	public List encodeToken(SessionToken token) {
		List res = new ArrayList();
		res.add(token.user());
		res.add(token.type() == null ? "" : String.valueOf(token.type().id()));
		String enc6 = token.data().isEmpty() ? "" : Base64.encodeToString(token.data().bytes(), Base64.NO_WRAP);
		res.add(enc6);
		long timestamp = token.timestamp();
		res.add(Logger.isUnset(timestamp)
				? "0"
				: String.valueOf(timestamp));
		long expires = token.expires();
		res.add(!Logger.isUnset(expires)
				? String.valueOf(expires)
				: "0");
		res.add(token.primaryExtra());
		res.add(StringUtils.nullToEmpty(token.secondaryExtra()));
		return res;
	}

	/** True when a token (maybe emptied) is stored. */
	public boolean hasToken() {
		return getToken() != null;
	}

	/**
	 * Needs a stored token that is not a dummy and has non-empty data, so the dummy tokens that
	 * decode falls back to fail this check.
	 */
	public boolean hasValidToken() {
		SessionToken token = getToken();
		return token != null && !token.isDummy() && !token.data().isEmpty();
	}

	/**
	 * Runs saveCallback without a null check, so the storage must be built with a non-null
	 * callback.
	 */
	public final void runSaveCallback() {
		saveCallback.run();
		if(AppFlags.isDebugLogging() || AuthConnection.isDebugLogging()) {
			getLogger().log(".saveMe Saved: " + getToken(), true);
		}
	}

	/**
	 * Rebuilds the token with every field kept except the timestamp and stores it through the safe
	 * path; when nothing is stored it only logs.
	 */
	public void updateTimestamp(long newTimestamp) {
		SessionToken oldToken = getToken();
		if (oldToken == null) {
			getLogger().err(".timestamp Attempt to set timestamp while data is null!");
			return;
		}
		SessionToken record = new SessionToken(
			oldToken.user(),
			oldToken.data(),
			oldToken.type(),
			newTimestamp,
			oldToken.expires(),
			oldToken.primaryExtra(),
			oldToken.secondaryExtra());
		storeTokenSafely(
			record,
			"Failed to update timestamp!");
	}

	public SessionToken getToken() {
		return getItems().size() > 0 ? (SessionToken) getItems().get(0) : null;
	}

	/**
	 * Rejects data not marked STORAGE before touching the list, so a rejected token leaves the
	 * stored one in place. Clearing first keeps a single token, which getToken reads at index 0.
	 */
	public void storeToken(SessionToken token) {
		if (token.data().encryption() != TokenByteData.ENCRYPTION.STORAGE) {
			throw new IllegalAccessError("Attempt to store non encrypted data!");
		}
		getItems().clear();
		getItems().add(token);
		runSaveCallback();
	}

	/**
	 * Catches Exception only, so the IllegalAccessError that storeToken throws for non-STORAGE
	 * data is an Error and still reaches the caller.
	 */
	public final void storeTokenSafely(SessionToken token, String message) {
		try {
			storeToken(token);
		} catch (Exception e) {
			getLogger().err(".tokenDataInt " + message, e);
		}
	}

	public String getUserName() {
		SessionToken token = getToken();
		return token == null
				? null
				: token.user();
	}
}
