/*
 * Saves the current session key as an encrypted, expiring token in persistent storage and reads it
 * back later. saveStoredToken derives key bytes from the authorization data and encrypts them with
 * the key store accessor. It then stores the wrapped SessionToken and caches the unencrypted form
 * under the stored token's hash. loadTokens reads the stored token and drops it when expired. It
 * returns the cached copy on a hash match, otherwise it decrypts and caches anew. clearTokens
 * empties both storage and cache.
 */
package auth.session;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zenralio.shared.app.AppContext;
import zenralio.shared.persistent.PersistenceManager;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.persistent.TokenStorage;

import com.connection.auth2.AuthConnection;
import com.connection.auth2.AuthorizationData;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.TokenResult;
import com.connection.auth2.XYZSessionTokenType;

import control.FeatureFlags;

import crypto.KeyNumber;

import trading.session.TradingUserSession;

import login.LoginMode;

import utils.PrefixedLogger;

public class StoredTokenAccessController extends TokenAccessController {
	/**
	 * Ten minutes when the Zenith flag is on, otherwise 45; the dialog message also reads this
	 * value.
	 */
	public static int timeoutMinutes = FeatureFlags.isZenithEnabled() ? 10 : 45;
	public final PrefixedLogger storageLogger;

	public static String logPrefixText = "ST: ";
	public StoredTokenAccessController() {
		storageLogger = new PrefixedLogger(getLogPrefix());
	}

	/**
	 * Zenith mode accepts only Zenith token types; otherwise only soft types qualify.
	 */
	public static boolean isSupportedType(AuthorizationData authData) {
		boolean isZenith = FeatureFlags.isZenithEnabled();
		XYZSessionTokenType kType = authData.getTokenType();
		return isZenith ? kType.isZenith() : kType.isSoft();
	}
	/**
	 * For 45 minutes this is 45 × 60,000 = 2,700,000 ms.
	 */
	public static long getTimeoutMillis() {
		return ((long)(StoredTokenAccessController.timeoutMinutes) * DateUtils.MINUTE_IN_MILLIS);
	}

	/**
	 * Returns null when storage is disabled, unavailable or empty. A timestamp before now counts
	 * as expired and is removed only when removeExpired is true.
	 */
	@Nullable
	public final SessionToken getValidStoredToken(boolean removeExpired) {
		if (!PersistentSettings.instance.isTokenStorageEnabled()) {
			return null;
		}

		SessionToken result = null;
		TokenStorage tokenStorage = getStorageItem();
		if (tokenStorage != null) {
			if (!tokenStorage.hasToken()) {
				return null;
			}
			SessionToken storedToken = tokenStorage.getToken();
			boolean expired = storedToken.getTimestamp() < System.currentTimeMillis();
			if (expired && removeExpired) {
				tokenStorage.clearToken();
			}
			result = expired ? null : storedToken;
		}
		return result;
	}

	/**
	 * Checks without removing an expired token.
	 */
	public boolean hasValidToken() {
		return getValidStoredToken(false) != null;
	}
	
	/**
	 * Every failure is logged. An unsupported token type or a missing encryption result also
	 * clears stored and cached tokens. A throw while deriving the key leaves tokenBytes null, so
	 * it ends in that clearing branch.
	 */
	public final void saveStoredToken(boolean prolongToken) {
		AuthorizationData authData = AuthConnection.getAuthorizationData();
		if (authData == null) {
			storageLogger.err("saveStKey failed due 'K' isn't available.");
			return;
		}
		if (!isSupportedType(authData)) {
			storageLogger.log(String.format("saveStKey failed due current 'K' is %s", authData.getTokenType()), true);
			clearTokens();
			return;
		}
		AppContext appContext = AppContext.getInstance();
		XYZSessionTokenType keyType = authData.getTokenType();
		byte[] tokenBytes = null;
		String tokenFingerprint = "";
		try {
			KeyNumber skKey = authData.getSecretKey();
			KeyNumber pcKey = AuthConnection.getPcKey();
			tokenBytes = computeSessionKey(skKey, pcKey, storageLogger);
			tokenFingerprint = com.connection.auth2.KeyFingerprint.compute(skKey);
		} catch (Throwable tr) {
			storageLogger.err(String.format("saveStKey failed due broken store-token producing %s", authData.getKeyId()), tr);
		}
		TokenResult encryptedToken = tokenBytes != null
				? getKeyStoreAccessor().encrypt(tokenBytes, keyType)
				: null;

		if (encryptedToken != null) {
			TokenByteData pcTokenData = new TokenByteData(encryptedToken.getBytes(), TokenByteData.ENCRYPTION.STORAGE);
			SessionToken sessionToken;
			// The new expiry is now plus the timeout; when prolonging, the connection's own expiry
			// is extended instead of being set to this value.
			long tstMillis = System.currentTimeMillis() + getTimeoutMillis();
			if (prolongToken) {
				AuthConnection.prolongTokenExpiry();
			} else {
				AuthConnection.setTokenExpiry(tstMillis);
			}
			// When the storage flag is reported, bit 0x10 is flipped in the copied flags used by
			// both the stored and the cached token.
			long tokensInfo = authData.getFlags();
			if (AuthorizationData.hasStorageFlag(tokensInfo)) {
				tokensInfo ^= 0x10L;
			}

			// Zenith tokens also carry the paired fingerprint of the logged-in user's session
			// token, or null when there is no session, user or token.
			if (keyType.isZenith()) {
				TradingUserSession tradingSession = appContext.getTradingSession();
				LoginMode loginMode = tradingSession != null ? tradingSession.getUser() : null;
				SessionToken modeToken = loginMode != null ? loginMode.getLoginData().getSessionToken() : null;
				String modeTokenFingerprint = modeToken != null ? modeToken.getPairedFingerprint() : null;
				sessionToken = new SessionToken(appContext.getAccountId(), pcTokenData, keyType, tstMillis,
				                                tokensInfo, tokenFingerprint, modeTokenFingerprint);
			} else {
				sessionToken = new SessionToken(appContext.getAccountId(), pcTokenData, keyType, tstMillis, tokensInfo, tokenFingerprint);
			}

			// A storage failure is logged, not rethrown, and the cache is then left unchanged.
			try {
				getStorageItem().storeToken(sessionToken);
				if (storageLogger.extLogEnabled()) {
					storageLogger.log(String.format("saveStKey \"%s\" was saved into persistence item \"%s\"", authData.getKeyId(), sessionToken));
				}
				// The cache keeps the raw key bytes under the encrypted token's hash, so
				// loadTokens can skip decryption.
				TokenByteData cachedTokenData = new TokenByteData(tokenBytes, TokenByteData.ENCRYPTION.PC_READY);
				cacheToken(new SessionToken(appContext.getAccountId(), cachedTokenData, keyType, tstMillis, tokensInfo, tokenFingerprint, sessionToken.getPairedFingerprint()), sessionToken);
			} catch (Throwable t) {
				storageLogger.err("saveStKey failed to save \"K\"=" + authData.getKeyId(), t);
			}
		} else {
			clearTokens();
			storageLogger.err("saveStKey failed to save \"K\"=" + authData.getKeyId());
		}
	}
	@Nullable
	public final TokenStorage getStorageItem() {
		PersistenceManager persistence = getPersistence();
		return persistence != null ? persistence.getTokenStorage() : null;
	}
	
	public void saveTokenNow() {
		saveTokenIfEnabled(true);
	}
	
	/**
	 * Does nothing when the stored-token control is off. When it is on but the app disallows it,
	 * existing tokens are cleared.
	 */
	public void saveTokenIfEnabled(boolean prolong) {
		if (getControlInstance().isStoredTokenEnabled()) {
			if (getAppConfig().isStoredTokenAllowed()) {
				saveStoredToken(prolong);
			} else {
				clearTokens();
			}
		}
	}
	
	@Override
	public void clearTokens() {
		TokenStorage tokenStorage = getStorageItem();
		if (tokenStorage != null) {
			tokenStorage.clearToken();
			getLogger().log("StAccessController.clearTokenData", true);
		}
		clearCache();
	}

	/**
	 * Returns null for a missing or expired token (which is then removed) or a failed decryption.
	 * A cache hit needs UseCacheTokens mode and a matching hash.
	 */
	@Override
	@Nullable
	public SessionToken loadTokens(LoadedTokenDataList.ReadTokensMode readMode) {
		SessionToken storageToken = getValidStoredToken(true);
		if (storageToken == null) {
			return null;
		}
		SessionToken cachedToken = findCachedToken(readMode, storageToken);
		if (cachedToken != null) {
			return cachedToken;
		}
		TokenResult decryptionResult;
		try {
			decryptionResult = getKeyStoreAccessor().decrypt(storageToken.getData(), storageToken.getTokenType());
		} catch (Throwable e) {
			storageLogger.err("loadInitialTokenData failed to decrypt" + storageToken, e);
			decryptionResult = null;
		}
		if (decryptionResult == null) {
			return null;
		}
		// The decrypted token copies every field of the stored one except its data.
		TokenByteData decryptedData = new TokenByteData(decryptionResult.getBytes(), TokenByteData.ENCRYPTION.PC_READY);
		SessionToken result = new SessionToken(storageToken.getAccountId(), decryptedData,
				storageToken.getTokenType(), storageToken.getTimestamp(), storageToken.getFlags(), storageToken.getKeyFingerprint(), storageToken.getPairedFingerprint());
		if (storageLogger.extLogEnabled()) {
			storageLogger.log(String.format("loadInitialTokenData \"%s\" was retrieved from persistence ", result));
		}
		cacheToken(result, storageToken);
		return result;
	}
	@NonNull
	@Override
	public String getLogPrefix() {
		return logPrefixText;
	}
	
	/**
	 * Left empty, so onLogin only clears tokens on failure or when stored tokens are disallowed.
	 */
	@Override
	public void performLogin(@NonNull MobileAuthParams params) {
	}

	/**
	 * Empty label, passed to produceKey by produceToken.
	 */
	@NonNull
	@Override
	public String getTokenLabel() {
		return "";
	}
}
