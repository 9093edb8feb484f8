/*
 * Declares the operations of an application session: flags for login, brand, connection and
 * loading state, access to profile settings, accounts, menus and text lookup, and actions that
 * post tasks, send requests, show messages, refresh and reset. AppSessionFacade forwards its
 * static calls to one implementation of this interface, held in its delegate field.
 */
package utils;

import events.AppEvent;
import com.connection.auth2.Account;
import control.LoginTelemetryManager;
import control.OcaListHost;
import java.util.Map;
import pb.LinkTypes;
import login.LoginMode;
import settings.SettingsSource;
import ssoserver.WebAppSsoListener;
import fyiconfig.FyiConfig;

public interface AppSession
{
	boolean isImpact();
	
	boolean isAuthenticated();
	
	SettingsSource getProfile();
	
	boolean isUpdating();
	
	boolean isWhiteLabel();

	void showMessage(LinkTypes type, String message);

	void bindListener(AppEvent listener);

	boolean isOnline();
	
	boolean isPartner();
	
	CharSequence formatText(String text);
	
	boolean isLoggedIn();
	
	FyiConfig getSummary();
	
	void postTask(Runnable task);
	
	void setSessionId(String accountId);
	
	void refresh();
	
	boolean isLocked();
	
	String getRegionCode();
	
	boolean isGlobal();
	
	boolean canAccess(LoginMode mode);
	
	String getUserName();
	
	boolean isReady();
	
	boolean isLoading();
	
	boolean isOpen();
	
	String getAccountLabel(Account account);
	
	Account findAccount(String accountId);
	
	String getDisplayText(String key);
	
	String translate(String text);
	
	OcaListHost getNavigator();
	
	OcaListHost getMenu();

	/**
	 * The callback is the only result channel for the request built from the route, method, body,
	 * headers and params.
	 */
	void submitRequest(String url, String method, String body, Map headers, Map params, StringCallback callback);

	void addLogListener(String name, logging.Logger listener);

	LoginTelemetryManager getConfig();

	void applyServer(WebAppSsoListener session, boolean login);
	
	/**
	 * Paired with getResultHandler; AppSessionFacade.setListSorter reaches the session through
	 * this method.
	 */
	void setResultHandler(ResultHandler handler);
	
	ResultHandler getResultHandler();
	
	void reset();
}
