package zenralio.activity.fyi

/**
 * What the manage-devices screen shows: the user's push-enabled devices and whether the list is
 * being edited. devicesEvent and toolbarEvent are non-null while the list or the toolbar still has
 * to be drawn for this state.
 */
class ManageDevicesState(
    private val devices: List<Device>,
    private val editMode: Boolean,
    private val devicesEvent: Any?,
    private val toolbarEvent: Any?
) {

    /** One device that gets push notifications. */
    class Device(val id: String, val name: String, val model: String, val lastUsed: Long)

    fun devices(): List<Device> = devices

    /** The rows of the list: the devices, the one used last first. */
    fun items(): List<Device> = devices.sortedByDescending { it.lastUsed }

    fun isEditMode(): Boolean = editMode

    fun devicesEvent(): Any? = devicesEvent

    fun toolbarEvent(): Any? = toolbarEvent

    fun copy(
        devices: List<Device> = this.devices,
        editMode: Boolean = this.editMode,
        devicesEvent: Any? = this.devicesEvent,
        toolbarEvent: Any? = this.toolbarEvent
    ) = ManageDevicesState(devices, editMode, devicesEvent, toolbarEvent)
}
