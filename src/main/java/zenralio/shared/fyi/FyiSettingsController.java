/*
 * Owns one FyiSettingsAdapter for a host and sets the order of its calls. Construction builds the
 * views and loads data at once. load() restores rows, fills them, then scrolls to any pending
 * setting. release() flushes row data before ending the subscription.
 */
package zenralio.shared.fyi;

import android.os.Bundle;

import app.resources.ids.LayoutIds;

import zenralio.shared.gcm.GcmAvailability;

public class FyiSettingsController {

    private final FyiHost host;
    private final FyiSettingsAdapter settingsAdapter;
    /**
     * Used only by the first load() and cleared afterwards, so later loads do not reapply an old
     * scroll state.
     */
    private Bundle savedState;

    public FyiSettingsController(final FyiHost host, final Bundle state) {
        this.host = host;
        this.settingsAdapter = createAdapter(host);
        this.savedState = state;
        load();
    }

    /**
     * Called from the constructor before savedState is assigned, so an override must not depend on
     * this object's fields.
     */
    public FyiSettingsAdapter createAdapter(final FyiHost host) {
        return new FyiSettingsAdapter(host, LayoutIds.fyiSettings);
    }

    public void refreshSettings() {
        settingsAdapter.refreshViews();
    }

    public void saveState(final Bundle state) {
        settingsAdapter.saveState(state);
    }

    /**
     * Saves row data into a null bundle, sends what the user changed to the server, then
     * unsubscribes from FYI configuration updates.
     */
    public void release() {
        settingsAdapter.saveState(null);
        host.fyiSubscription().refreshFyi();
        host.fyiSubscription().unsubscribe();
    }

    public void setSetting(String settingCode, final boolean checked) {
        settingsAdapter.setSettingChecked(settingCode, checked);
    }

    public void load() {
        FyiSettingsSubscriptionLogic.FyiConfigurationData data = host.fyiSubscription().getConfigurationData();
        settingsAdapter.restore(data, savedState);
        savedState = null;
        settingsAdapter.refreshViews();
        settingsAdapter.scrollToPendingSetting();
    }

    public void applyAvailability(GcmAvailability availability) {
        settingsAdapter.applyAvailability(availability);
    }
}
