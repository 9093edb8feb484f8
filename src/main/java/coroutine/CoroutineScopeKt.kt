/*
 * Creates coroutine scopes: a Job is added when the context lacks one, MainScope pairs a
 * SupervisorJob with the main dispatcher, and coroutineScope runs its block undispatched in the
 * caller's context.
 */
package coroutine

import intrinsics.startUndispatchedOrReturn
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.internal.ScopeCoroutine

public fun CoroutineScope(context: CoroutineContext): CoroutineScope {
    val contextWithJob = if (context[Job] != null) context else context + Job();
    return ContextScope(contextWithJob)
}

public fun MainScope(): CoroutineScope {
    return ContextScope(SupervisorJob() + Dispatchers.Main)
}

public suspend fun <T> coroutineScope(block: suspend CoroutineScope.() -> T): T {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = ScopeCoroutine(uCont.context, uCont)
        coroutine.startUndispatchedOrReturn(coroutine, block)
    }
}
