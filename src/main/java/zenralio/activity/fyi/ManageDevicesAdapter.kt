/*
 * Binds the device list to RecyclerView rows. Each row shows the device name, the model with its
 * last-used time formatted in the locale's date format, and a remove button that asks the
 * subscription to remove that device. setItems replaces the list and the edit flag together and
 * redraws every row, so the remove buttons' visibility follows edit mode.
 */
package zenralio.activity.fyi

import android.annotation.SuppressLint
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import java.util.Date

/**
 * Rows of the manage-devices list: the device name, its model and when it was used last. In edit
 * mode each row shows a remove button.
 */
class ManageDevicesAdapter(private val subscription: ManageDevicesSubscription) :
    RecyclerView.Adapter<ManageDevicesAdapter.DeviceHolder>() {

    private var items: List<ManageDevicesState.Device> = emptyList()
    private var editMode = false

    class DeviceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.device_name)
        val details: TextView = view.findViewById(R.id.device_details)
        val remove: View = view.findViewById(R.id.device_remove)
    }

    /**
     * The whole set is redrawn because the edit flag changes every row even when the list itself
     * is unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<ManageDevicesState.Device>, editMode: Boolean) {
        this.items = items
        this.editMode = editMode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder =
        DeviceHolder(LayoutInflater.from(parent.context).inflate(R.layout.manage_devices_item, parent, false))

    override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
        val device = items[position]
        holder.name.text = device.name
        // Date takes lastUsed as epoch milliseconds. getDateFormat shows only the date, so two
        // uses on the same day look the same.
        holder.details.text = "${device.model} · ${DateFormat.getDateFormat(holder.itemView.context).format(Date(device.lastUsed))}"
        holder.remove.visibility = if (editMode) View.VISIBLE else View.GONE
        // The listener is set again on every bind, so a recycled holder removes the device it now
        // shows, not the one it showed before.
        holder.remove.setOnClickListener { subscription.removeDevice(device) }
    }
}
