package zenralio.activity.fyi

import android.os.Handler
import android.os.Looper
import fyiclient.FyiApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import utils.Logger
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.AppContext

/**
 * The data of the manage-devices screen: the logged-in user's push-enabled devices, asked of the
 * FYI service when the screen first opens, and the edit mode in which a device can be removed.
 * Each change marks the list and the toolbar as to be drawn; the screen tells when it drew them.
 * Changes are made on the main thread, so none lands between a drawing and its acknowledgement.
 */
class ManageDevicesSubscription(key: BaseSubscription.SubscriptionKey) : BaseSubscription(key) {

    private val main = Handler(Looper.getMainLooper())
    private val state = MutableStateFlow(ManageDevicesState(emptyList(), false, null, Unit))

    private val devicesCallback = object : FyiApiClient.DevicesCallback {
        override fun onDevices(devices: JSONArray) {
            val list = (0 until devices.length()).map { devices.getJSONObject(it) }.map {
                ManageDevicesState.Device(it.getString("id"), it.optString("name"), it.optString("model"), it.optLong("lastUsed"))
            }
            main.post { update { it.copy(devices = list, devicesEvent = Unit, toolbarEvent = Unit) } }
        }

        override fun onError(error: String) {
            Logger.error("ManageDevicesSubscription: devices not available: $error")
        }
    }

    init {
        client()?.requestDevices(devicesCallback)
    }

    fun stateFlow(): StateFlow<ManageDevicesState> = state

    fun setEditMode(editMode: Boolean) {
        update { it.copy(editMode = editMode, devicesEvent = Unit, toolbarEvent = Unit) }
    }

    /** Done ends the editing; the removals were sent as they were made. */
    fun onDoneClicked() {
        setEditMode(false)
    }

    /** Stops push notifications to the device; the list then shows the devices the server kept. */
    fun removeDevice(device: ManageDevicesState.Device) {
        client()?.removeDevice(device.id, devicesCallback)
    }

    fun onDevicesRendered() {
        update { it.copy(devicesEvent = null) }
    }

    fun onToolbarRendered() {
        update { it.copy(toolbarEvent = null) }
    }

    private fun update(change: (ManageDevicesState) -> ManageDevicesState) {
        state.value = change(state.value)
    }

    private fun client(): FyiApiClient? = AppContext.instance().fyiClient()
}
