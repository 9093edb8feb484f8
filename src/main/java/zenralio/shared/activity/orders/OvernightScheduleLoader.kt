/*
 * Fetches the overnight trading schedule for one contract and keeps the latest answer in schedule.
 * Constructing the loader starts the subscription through AppConfig. Each response is stored and
 * passed to the listener on the main thread.
 */
package zenralio.shared.activity.orders

import zenralio.activity.orders.OvernightTradingScheduleResponse
import zenralio.shared.app.BaseTwsPlatform
import contracts.ContractKeys
import control.AppConfig
import json.handler.JsonMessageHandler

class OvernightScheduleLoader(
    val listener: OnScheduleListener,
    private val conidex: String
) {
    var schedule: OvernightTradingScheduleResponse? = null

    /**
     * Trading schedule response handler
     */
    private val scheduleRequest = JsonMessageHandler(object : JsonMessageHandler.MessageCallback {
        override val responseClass: Class<*>
            get() = OvernightTradingScheduleResponse::class.java

        override fun onData(data: Any) {
            handleResponse(data as OvernightTradingScheduleResponse?)
        }

        override fun onFailure(message: String?) {
            // A failure clears the schedule without notifying the listener.
            schedule = null
        }

        fun handleResponse(response: OvernightTradingScheduleResponse?) {
            BaseTwsPlatform.runOnMainThread {
                schedule = response
                listener.onScheduleLoaded(schedule)
            }
        }
    })

    fun load() {
        AppConfig.getInstance().subscribe(ContractKeys.build(conidex), scheduleRequest)
    }

    interface OnScheduleListener {
        fun onScheduleLoaded(response: OvernightTradingScheduleResponse?)
    }

    /**
     * Placed after scheduleRequest because initializers run in declaration order; any earlier,
     * load would pass a null handler.
     */
    init {
        load()
    }
}
