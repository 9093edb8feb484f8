/*
 * Builds the push notification settings screen from the push-notifications layout and the
 * manage-devices layout. On construction it wires the manage-devices row to open
 * ManageDevicesActivity. Every settings row is then created through createRow as a
 * PushNotificationsSettingsHolder, which inflates impact_fyi_setting.
 */
package app.fyi

import android.view.View
import android.view.ViewGroup
import zenralio.activity.fyi.ManageDevicesActivity
import zenralio.app.R
import zenralio.shared.fyi.FyiHost
import zenralio.shared.fyi.FyiSettingsAdapter
import zenralio.shared.fyi.FyiSettingsSubscriptionLogic
import ya.FyiConfig

class PushNotificationsSettings(provider: FyiHost) : FyiSettingsAdapter(provider, R.layout.impact_fyi_settings_push_notifications, R.layout.impact_manage_devices_setting) {

    /**
     * Because of the ?. call, no click listener is set when the host has no manage_devices_row
     * view.
     */
    init {
        // The manage-devices row opens the list of the user's push-enabled devices.
        provider.findViewById(R.id.manage_devices_row)?.setOnClickListener { v: View -> ManageDevicesActivity.start(v.context) }
    }

    override fun createRow(
        fyiConfig: FyiConfig,
        configurationData: FyiSettingsSubscriptionLogic.FyiConfigurationData,
        sectionData: FyiSettingsSubscriptionLogic.FyiSectionData,
        container: ViewGroup,
        listener: RangeChangeListener,
        provider: FyiHost
    ): FyiSettingRow {
        // Each row receives the same config, section data, container, listener and host that the
        // base adapter passes in, so only the layout differs from the base row.
        return PushNotificationsSettingsHolder(fyiConfig, configurationData, sectionData, container, listener, provider)
    }

    inner class PushNotificationsSettingsHolder(fyiConfig: FyiConfig, configurationData: FyiSettingsSubscriptionLogic.FyiConfigurationData, sectionData: FyiSettingsSubscriptionLogic.FyiSectionData, parent: ViewGroup, listener: RangeChangeListener, provider: FyiHost) :
        FyiSettingRow(fyiConfig, configurationData, sectionData, parent, listener, provider) {
        override fun getLayoutId(): Int {
            return R.layout.impact_fyi_setting
        }
    }
}
