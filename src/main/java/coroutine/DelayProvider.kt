package coroutine

import kotlinx.coroutines.CancellableContinuation

/**
 * A dispatcher that can resume a coroutine after a delay on its own thread.
 */
interface DelayProvider {
    fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>)
}
