/*
 * Listens for local broadcasts of the given actions while its lifecycle owner is started. The
 * receiver is registered in onStart and removed in onStop, so the callback can only fire between
 * the two. The companion sends these broadcasts through LocalBroadcastManager, with optional
 * extras.
 */
package utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.android.ServiceLocator

class TwsLocalBroadcastObserver(listenableActions: List<String>, callback: (context: Context?, intent: Intent?) -> Unit) : DefaultLifecycleObserver {
    /**
     * All the actions share one filter, so any of them reaches the same callback; an empty list
     * matches no broadcast.
     */
    private val filter = IntentFilter().apply {
        listenableActions.forEach { action ->
            addAction(action)
        }
    }
    private val broadcastManager = LocalBroadcastManager.getInstance(ServiceLocator.getPlatform().getContext().applicationContext)
    private val receiver = TwsLocalBroadcastReceiver(callback)

    override fun onStart(owner: LifecycleOwner) {
        super.onResume(owner)
        broadcastManager.registerReceiver(receiver, filter)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onPause(owner)
        // Every onStop unregisters the receiver added by the matching onStart, so these calls must
        // come in pairs.
        broadcastManager.unregisterReceiver(receiver)
    }

    companion object {
        @JvmStatic
        fun send(action: String) = sendWithParams(action)

        /**
         * params defaults to an empty bundle, and its entries are copied into the intent as extras
         * for the receivers.
         */
        fun sendWithParams(action: String, params: Bundle = bundleOf()) {
            val intent = Intent(action).putExtras(params)
            LocalBroadcastManager.getInstance(ServiceLocator.getPlatform().getContext()).sendBroadcast(intent)
        }
    }
}
