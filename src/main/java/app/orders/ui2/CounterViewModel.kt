/*
 * Publishes a counter string to the UI as LiveData, fed by a listener on the process-wide
 * CounterRegistry. The listener is added when the view model is created and removed in onCleared.
 * Both the loaded and the error callbacks post their update to the main thread, and an error sets
 * the value to null.
 */
package app.orders.ui2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import zenralio.shared.app.BaseTwsPlatform
import portfolio.CounterListener
import portfolio.CounterRegistry
import portfolio.CounterRepository.CounterValues
import utils.Logger

class CounterViewModel : ViewModel(), CounterListener
{
    private val counterValues = MutableLiveData<String>()

    init
    {
        CounterRegistry.instance().addListener(this)
    }

    override fun onCountersLoaded(values: CounterValues?)
    {
        // LiveData value is set on the main thread
        BaseTwsPlatform.runOnMainThread {
            // A null CounterValues also yields a null value.
            counterValues.value = values?.value()
        }
    }

    override fun onError(s: String?)
    {
        BaseTwsPlatform.runOnMainThread {
            Logger.err("Failed to get counter values. Reason: $s")
            counterValues.value = null
        }
    }

    override fun onCleared()
    {
        super.onCleared()

        CounterRegistry.instance().removeListener(this)
    }

    fun observeCounters
            (owner : LifecycleOwner, observer:Observer<String>)
    {
        // The observer receives updates only while the owner's lifecycle is active.
        counterValues.observe(owner, observer)
    }

    fun getCounterValue() : String?
    {
        // Returns null before the first load and after an error.
        return counterValues.value
    }
}
