package utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A local broadcast receiver that hands each broadcast to a callback.
 */
class TwsLocalBroadcastReceiver(private val callback: (context: Context?, intent: Intent?) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        callback(context, intent)
    }
}
