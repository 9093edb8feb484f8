/*
 * Controls the push notification settings screen, passing the host and bundle to the base
 * controller and always creating a PushNotificationsSettings adapter for that host.
 */
package app.fyi

import android.os.Bundle
import zenralio.shared.fyi.FyiHost
import zenralio.shared.fyi.FyiSettingsAdapter
import zenralio.shared.fyi.FyiSettingsController

class PushNotificationsFragmentLogic(provider: FyiHost, bundle: Bundle?) :
    FyiSettingsController(provider, bundle) {

    override fun createAdapter(provider: FyiHost): FyiSettingsAdapter? {
        return PushNotificationsSettings(provider)
    }

}
