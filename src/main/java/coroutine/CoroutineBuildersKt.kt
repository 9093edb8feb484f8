/*
 * Starts coroutines: launch starts a standalone or lazy coroutine in a context derived from the
 * scope, and withContext runs a block in a merged context, choosing how to start it by comparing
 * that context with the caller's.
 */
package coroutine

import intrinsics.startCoroutineCancellable
import intrinsics.startUndispatchedOrReturn
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

public fun CoroutineScope.launch(context: CoroutineContext = EmptyCoroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit): Job {
    val newContext: CoroutineContext = newScopeContext(context)
    // A lazy start also hands the block to the coroutine itself.
    val busy: AbstractCoroutine<Unit> = if (start.isLazy) LazyStandaloneCoroutine(newContext, block) else StandaloneCoroutine(newContext, true)
    busy.start(start, busy, block)
    return busy
}

public suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldContext: CoroutineContext = uCont.context
        val newContext: CoroutineContext = oldContext.plusPreservingInterceptor(context)
        newContext.checkCompletion()
        // Identity holds only when the merge returned the caller's own context object, so the
        // block runs in place with no thread-context change.
        if (newContext === oldContext) {
            val coroutine = ScopeCoroutine(newContext, uCont)
            return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatchedOrReturn(coroutine, block)
        }
        if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            // same dispatcher: run undispatched with the new thread context
            val coroutine = UndispatchedCoroutine(newContext, uCont)
            // The previous thread-local values are kept so the finally block restores them even if
            // starting the block throws.
            val oldValue = updateThreadContext(newContext, null)
            try {
                coroutine.startUndispatchedOrReturn(coroutine, block)
            } finally {
                restoreThreadContext(newContext, oldValue)
            }
        } else {
            // A different interceptor means dispatching; whatever getResult returns becomes the
            // lambda's result, which the library reads as either the value or the suspension
            // marker.
            val coroutine = DispatchedCoroutine(newContext, uCont)
            block.startCoroutineCancellable(coroutine, coroutine)
            coroutine.getResult()
        }
    }
}
