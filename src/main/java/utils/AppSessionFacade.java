/*
 * Static access point to the one AppSession in use. Apart from setDelegate, setLoginBridge and
 * getBrandName, each method passes its arguments to the static delegate and returns its answer
 * unchanged. The delegate must be installed through setDelegate or setLoginBridge first, because a
 * forwarded call on a null delegate throws NullPointerException. setListSorter likewise needs the
 * delegate set beforehand. getBrandName is the only method with logic of its own, built from three
 * delegate flags.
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

public abstract class AppSessionFacade
{
	public static boolean initialized;
	/**
	 * The session every forwarding method calls; null until setDelegate runs, and replaced by each
	 * later call to it.
	 */
	public static AppSession delegate;
	
	public static SettingsSource getProfile()
	{
		return delegate.getProfile();
	}
	
	public static boolean isUpdating()
	{
		return delegate.isUpdating();
	}
	
	public static ResultHandler getResultHandler()
	{
		return delegate.getResultHandler();
	}
	
	public static void setResultHandler(ResultHandler handler)
	{
		delegate.setResultHandler(handler);
	}

	public static void showMessage(LinkTypes type, String message)
	{
		delegate.showMessage(type, message);
	}
	
	public static boolean isGlobal()
	{
		return delegate.isGlobal();
	}
	
	public static boolean isWhiteLabel()
	{
		return delegate.isWhiteLabel();
	}
	
	public static boolean isOnline()
	{
		return delegate.isOnline();
	}
	
	public static boolean isImpact()
	{
		return delegate.isImpact();
	}
	
	public static boolean isPartner()
	{
		return delegate.isPartner();
	}
	
	public static boolean isReady()
	{
		return delegate.isReady();
	}
	
	/**
	 * Reads the three flags once and checks them in priority order: white label wins over
	 * everything, global beats impact, and impact alone gives "IMPACT". For example, impact true,
	 * global true and white label false fails the first test and returns "GLOBAL". All three false
	 * falls through to the default brand string.
	 */
	public static String getBrandName()
	{
		final boolean isImpact = isImpact();
		final boolean isGlobal = isGlobal();
		final boolean isWhiteLabel = isWhiteLabel();

		if(isImpact && !isGlobal && !isWhiteLabel)
		{
			return "IMPACT";
		} 
		else if(isGlobal && !isWhiteLabel)
		{
			return "GLOBAL";
		}
		else if(isWhiteLabel)
		{
			return "Northwind Trading";
		}

		return "Example Markets";
	}
	
	public static boolean isLoading()
	{
		return delegate.isLoading();
	}

	public static void addLogListener(String name, logging.Logger listener)
	{
		delegate.addLogListener(name, listener);
	}

	public static LoginTelemetryManager getConfig()
	{
		return delegate.getConfig();
	}


	public static boolean isLoggedIn() {
		return delegate.isLoggedIn();
	}
	
	public static boolean isAuthenticated()
	{
		return delegate.isAuthenticated();
	}
	
	public static String getRegionCode()
	{
		return delegate.getRegionCode();
	}

	public static void bindListener(AppEvent listener) {
		delegate.bindListener(listener);
	}
	
	public static String getUserName()
	{
		return delegate.getUserName();
	}
	
	public static boolean isOpen()
	{
		return delegate.isOpen();
	}
	
	public static boolean canAccess(LoginMode loginMode)
	{
		return delegate.canAccess(loginMode);
	}
	
	public static String getAccountLabel(Account account)
	{
		return delegate.getAccountLabel(account);
	}

	public static String getDisplayText(String text)
	{
		return delegate.getDisplayText(text);
	}
	
	public static String translate(String text)
	{
		return delegate.translate(text);
	}
	
	public static OcaListHost getMenu()
	{
		return delegate.getMenu();
	}
	
	public static boolean isLocked()
	{
		return delegate.isLocked();
	}

	public static void applyServer(WebAppSsoListener session, boolean login) {
		delegate.applyServer(session, login);
	}

	public static void reset()
	{
		delegate.reset();
	}

	public static void postTask(Runnable task)
	{
		delegate.postTask(task);
	}

	public static void refresh()
	{
		delegate.refresh();
	}

	/**
	 * Later facade calls go to whichever session was set last.
	 */
	public static void setDelegate(AppSession delegate) {
		AppSessionFacade.delegate = delegate;
	}

	/** The app's login bridge is the session the facade forwards to. */
	public static void setLoginBridge(AppSession bridge) {
		setDelegate(bridge);
	}

	/** Sorts the lists of results; the session must be set first. */
	public static void setListSorter(ResultHandler sorter) {
		setResultHandler(sorter);
	}

	/**
	 * The third argument is handed to the session in its body position.
	 */
	public static void submitRequest(String route, String method, String organizationId, Map headers, Map params, StringCallback callback)
	{
		delegate.submitRequest(route, method, organizationId, headers, params, callback);
	}

	public static void setSessionId(String accountid)
	{
		delegate.setSessionId(accountid);
	}

	public static OcaListHost getNavigator()
	{
		return delegate.getNavigator();
	}
	
	public static FyiConfig getSummary()
	{
		return delegate.getSummary();
	}
	
	public static CharSequence formatText(String text)
	{
		return delegate.formatText(text);
	}
	
	public static Account findAccount(String accountId)
	{
		return delegate.findAccount(accountId);
	}
}
