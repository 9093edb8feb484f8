/*
 * Declares the device-wide store's operations with no state and no bodies, so every behaviour, and
 * any storage or threading, comes from the subclass. Being abstract, it also leaves the methods of
 * SharedSettings, which it implements, for the subclass to supply.
 */
package zenralio.shared.persistent;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import contract.ContractDetailsBuilder;
import zenralio.shared.app.SslSupport;
import zenralio.shared.ui.ScrollablePricePanelViewModel;

/**
 * The device-wide store's API (settings shared by every user of the device): token slots, known
 * users, miscellaneous URLs, dialogs and messages already shown, data availability, layouts.
 * {@link PersistentStore} implements it.
 * (data2: written from PersistentStore's overrides; lands with PersistentStore.)
 */
public abstract class PersistentBase implements SharedSettings {

	public abstract void clearAll();
	public abstract boolean isAllowed();
	public abstract void putMessageValue(@NonNull String key, String value);
	public abstract void saveFeatureIntro();
	public abstract void addDataAvailability(String exchange, String productId, boolean allowed);
	public abstract SecureKeyStore getSecureStorage();
	public abstract void updateSslStatus(long conid, String exchange, SslSupport.State state);
	public abstract void clearSymbolCache();
	public abstract void setSecondFactorSmsDialog(int dialogReason);
	public abstract TokenStore getSstStorage();
	public abstract String getConmanSsl();
	public abstract ScrollablePricePanelViewModel.ScrollState getScrollablePricePanelState();
	public abstract boolean hasMessage(String key);
	public abstract void putMessage(@NonNull String key);
	public abstract boolean isSecondaryEnabled();
	public abstract void clearPermanent();
	public abstract void logDataAcceptanceState();
	public abstract TokenStore getStStorage();
	/**
	 * saveMiscUrls and getMiscUrlsMap use a raw Map, so entry types are not checked;
	 * MiscUrlStore.save, which takes the same raw Map, turns keys and values into strings with
	 * String.valueOf.
	 */
	public abstract void saveMiscUrls(Map miscUrls);
	public abstract void addDialog(@NonNull String key);
	public abstract int getRecordCount();
	/**
	 * saveQuotes and getQuotes use a raw List; PersistentQuotePage.serialize casts each element of
	 * such a list to PersistentQuotePage and fails with ClassCastException on any other element.
	 */
	public abstract void saveQuotes(List quotes, Runnable callback);
	public abstract void setPrivacyLevel(int level);
	public abstract int getSecondFactorSmsDialog();
	public abstract void saveDataAvailability();
	public abstract Map getMiscUrlsMap();
	public abstract boolean hasSessionToken();
	public abstract TokenStore getTst();
	/**
	 * KeyValueStorage writes each change with apply, so writes through the returned storage reach
	 * its file in the background.
	 */
	public abstract KeyValueStorage getStorage();
	public abstract void notifyMessagesChanged();
	public abstract void saveScrollablePricePanelState(ScrollablePricePanelViewModel.ScrollState state);
	public abstract void resetSettings();
	public abstract ContractDetailsBuilder getContractDetails(String conid);
	public abstract boolean hasDialog(String key);
	public abstract void saveLayouts();
	public abstract String getMessage(String key);
	public abstract boolean isDataAvailabilityAllowed(String exchange, String productId);
	public abstract void refreshQuotes(Runnable callback);
	public abstract List getQuotes();
}
