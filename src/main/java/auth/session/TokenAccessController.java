package auth.session;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.android.DialogHelper;
import app.android.ServiceLocator;

import zenralio.shared.app.AppBuildInfo;
import zenralio.shared.app.AppContext;
import zenralio.shared.auth.token.KeyStoreAccessor;
import zenralio.shared.persistent.PersistenceManager;
import zenralio.shared.persistent.TokenStorage;

import com.connection.auth2.AuthorizationData;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.PcKeyCodec;
import com.connection.auth2.SessionCoding;
import com.connection.auth2.SessionToken;
import com.connection.auth2.XYZSessionTokenType;

import control.AppConfig;

import crypto.KeyNumber;

import java.util.Date;

import login.LoginMode;

import utils.DateUtils2;
import utils.PrefixedLogger;

/**
 * Base for token access strategies; subclasses supply the storage handling, token label, log
 * prefix and login step. Holds at most one cached token, keyed by the hash of the stored token it
 * was derived from.
 */
public abstract class TokenAccessController {

	public final PrefixedLogger logger;
	/**
	 * First is the hashCode of the stored token, second the token returned for it; null means
	 * nothing is cached.
	 */
	public Pair<Integer, SessionToken> cachedTokenPair;

	public TokenAccessController() {
		// getLogPrefix is called from this constructor, before subclass fields are initialized, so
		// implementations must not depend on instance state.
		logger = new PrefixedLogger(getLogPrefix());
	}
	/**
	 * Both keys are encoded with PcKeyCodec before derivation, and are passed to deriveKey in the
	 * order given.
	 */
	public static byte[] computeSessionKey(@NonNull KeyNumber pk, @NonNull KeyNumber sk, @NonNull PrefixedLogger logger) {
		byte[] pkBytes = PcKeyCodec.toBytes(pk.getValue());
		byte[] skBytes = PcKeyCodec.toBytes(sk.getValue());
		if (com.connection.auth2.AuthConnection.isLoggingEnabled()) {
			logger.log("pc:" + sk.toString(16));
		}
		return SessionCoding.deriveKey(pkBytes, skBytes);
	}

	@Nullable
	public SessionToken findCachedToken(LoadedTokenDataList.ReadTokensMode readMode, SessionToken sessionToken) {
		if (cachedTokenPair != null
		    && readMode == LoadedTokenDataList.ReadTokensMode.UseCacheTokens
		    && cachedTokenPair.first == sessionToken.hashCode()) {
			return cachedTokenPair.second;
		}
		return null;
	}

	public abstract void clearTokens();

	public void clearCache() {
		this.cachedTokenPair = null;
	}

	@NonNull
	public KeyStoreAccessor getKeyStoreAccessor() {
		return AppContext.getInstance().getKeyStoreAccessor();
	}

	@Nullable
	public SessionToken readTokens() {
		// This mode never matches in findCachedToken, so the cache is bypassed.
		return loadTokens(LoadedTokenDataList.ReadTokensMode.ReadTokensFromPersistence);
	}

	@Nullable
	public abstract SessionToken loadTokens(LoadedTokenDataList.ReadTokensMode readMode);
	public PrefixedLogger getLogger() {
		return logger;
	}

	public void logMessage(String message) {
		logger.log(message, isDebugLogging());
	}

	public void logMessageWithFlag(String message, boolean flag) {
		logger.log(message, flag);
	}

	@NonNull
	public abstract String getLogPrefix();

	public boolean isDebugLogging() {
		// Verbose output is on when connection logging is enabled or in debug builds.
		return com.connection.auth2.AuthConnection.isLoggingEnabled() || AppBuildInfo.isDebugBuild();
	}

	public void onLogin(@NonNull MobileAuthParams params) {
		// When stored tokens are not allowed, any stored token is cleared instead of kept.
		if (AppContext.getInstance().isStoredTokenAllowed()) {
			try {
				performLogin(params);
			} catch (Throwable t) {
				getLogger().err("onLogin: failed to access", t);
				clearTokens();
			}
		} else {
			clearTokens();
		}
	}

	public abstract void performLogin(@NonNull MobileAuthParams params);

	/**
	 * Requests a session token produce from the connection layer using the given PC key string.
	 * Parses the PC key into a {@link KeyNumber}, then delegates to {@link #produceToken}.
	 *
	 * @param pcStr    the public component (PC) key as a string
	 * @param callback callback to notify about result or error
	 * @param tokenT   the desired token type for authorization
	 */
	public void produceTokenFromPc(@NonNull String pcStr, @NonNull TokenProduceCallback callback, @NonNull XYZSessionTokenType tokenT) {
		KeyNumber pcKey = PcKeyCodec.parse(pcStr, 10, "Failed to parse pc:" + pcStr);
		produceToken(pcKey, callback, tokenT);
	}

	/**
	 * Produces a session token for the given PC key and token type.
	 * Verifies that authorization data is available before proceeding.
	 * Notifies the callback with a produced token or an error message if any condition fails.
	 *
	 * @param pcKey    public component (PC) key used to produce the session token
	 * @param callback callback to notify on success or failure
	 * @param tokenT   the desired token type (used for authorization and production logic)
	 */
	public void produceToken(@NonNull KeyNumber pcKey, @NonNull TokenProduceCallback callback, @NonNull XYZSessionTokenType tokenT) {

		// Without authorization data or its secret key, the callback gets an error and produceKey
		// is never called.
		AuthorizationData authorizationData = com.connection.auth2.AuthConnection.getAuthorizationData();
		KeyNumber skKey = authorizationData != null ? authorizationData.getSecretKey() : null;
		if (skKey == null) {
			callback.onTokenError("Token produce requested while authorization data is missing!");
			return;
		}

		KeyNumber producedToken;
		try {
			producedToken = com.connection.auth2.AuthConnection.produceKey(getTokenLabel(), tokenT);
		} catch (IllegalStateException e) {
			callback.onTokenError(e.getMessage());
			return;
		}
		callback.onTokenProduced(producedToken, pcKey, tokenT);
	}

	/**
	 * Stores a prolonged copy of the current token. Null storage is only logged, and failures
	 * while prolonging or storing are logged, not rethrown.
	 */
	public void syncTokenTimestamp(@Nullable TokenStorage tokenStorage) {
		if (tokenStorage == null) {
			getLogger().err(String.format("Failed to sync %s token, storage is not available", getTokenLabel()));
		} else {
			SessionToken existingToken = tokenStorage.getToken();
			try {
				SessionToken sessionToken = existingToken.prolong();
				tokenStorage.storeToken(sessionToken);
				logMessageWithFlag(String.format("token timestamp prolonged from \"%s\" to \"%s\"",
				                            DateUtils2.formatDate(new Date(existingToken.getTimestamp())),
				                            DateUtils2.formatDate(new Date(sessionToken.getTimestamp()))
				                       ), true);
			} catch (Throwable t) {
				getLogger().err("Failed to save tst key!", t);
			}
		}
	}

	public void cacheToken(SessionToken accessToken, SessionToken storageToken) {
		// If either token is null, the previous cache entry is left unchanged.
		if (accessToken != null && storageToken != null) {
			cachedTokenPair = new Pair<>(storageToken.hashCode(), accessToken);
		}
	}

	public boolean isLoginAllowed(@NonNull LoginMode loginMode) {
		// Login is allowed only when the mode is neither restricted nor limited.
		return !LoginMode.isRestricted(loginMode) && !LoginMode.isLimited(loginMode);
	}

	@NonNull
	public abstract String getTokenLabel();

	public void resetTokens() {
		clearTokens();
	}

	public static AppContext getAppConfig() {
		return AppContext.getInstance();
	}

	@NonNull
	public static AppConfig getControlInstance() {
		return AppConfig.getInstance();
	}

	public static PersistenceManager getPersistence() {
		return ServiceLocator.getPersistentStore();
	}

	public static Activity getActivity() {
		return DialogHelper.getActivity();
	}

	/**
	 * Callback interface for token produce requests.
	 *
	 * @see TokenAccessController#produceTokenFromPc(String, TokenProduceCallback, XYZSessionTokenType)
	 */
	public interface TokenProduceCallback {

		/**
		 * Called on error production. The parameter is the error description string.
		 *
		 * @param error an error string
		 */
		void onTokenError(@NonNull String error);

		/**
		 * Called when the token production has finished.
		 *
		 * @param skKey resultant key for token production
		 * @param pcKey public component for which {@code skKey} has been computed.
		 * @param keyType target key type
		 */
		void onTokenProduced(@NonNull KeyNumber skKey, @NonNull KeyNumber pcKey,
																				@NonNull final XYZSessionTokenType keyType);
	}
}
