/*
 * Builds contexts for new scopes and context switches, adding Dispatchers.Default when no
 * interceptor is present, and searches continuation caller frames for the nearest undispatched
 * coroutine so thread context can be saved on it.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

public fun mergeContexts(context: CoroutineContext, element: CoroutineContext, hasInitializer: Boolean): CoroutineContext {
    val isComparing = containsFlagElement(context)
    val hasTracker  = containsFlagElement(element)
    // With no flag element on either side the result is plain plus, where keys in element replace
    // the same keys from context.
    if (!isComparing && !hasTracker) {
        return context + element
    }
    var leftoverContext = element
    val folded = context.fold<CoroutineContext>(EmptyCoroutineContext) { acc, item -> acc + item }
    if (hasTracker) {
        leftoverContext = leftoverContext.fold<CoroutineContext>(EmptyCoroutineContext) { acc, item -> acc + item }
    }
    return folded + leftoverContext
}

public fun getCoroutineName(context: CoroutineContext): String? {
    return null
}

public fun containsFlagElement(context: CoroutineContext): Boolean {
    return context.fold(false) { result, _ -> result }
}

public fun CoroutineScope.newScopeContext(context: CoroutineContext): CoroutineContext {
    // Example: a scope holding only a Job, given an empty context, has no ContinuationInterceptor,
    // so Dispatchers.Default is added; a merged context that already names a dispatcher comes back
    // as is.
    val result = mergeContexts(coroutineContext, context, hasInitializer = true)
    // fall back to the default dispatcher when no interceptor is present
    if (result !== Dispatchers.Default && result[ContinuationInterceptor] == null) {
        return result + Dispatchers.Default
    } else {
        return result
    }
}

public fun CoroutineContext.plusPreservingInterceptor(context: CoroutineContext): CoroutineContext
{
    // Without a flag element this is ordinary plus, so an interceptor in context replaces the
    // receiver's.
    if (! containsFlagElement(context)) return plus(context)
    return mergeContexts(this, context, hasInitializer = false)
}

/** Walks up the caller frames to the nearest [UndispatchedCoroutine], stopping at a [DispatchedCoroutine]. */
public fun findStackFrame(frame: CoroutineStackFrame): UndispatchedCoroutine<*>? {
    // The starting frame is only tested for DispatchedCoroutine; for A -> B the result is B when B
    // is an UndispatchedCoroutine, and null when B is a DispatchedCoroutine or A has no caller.
    var current: CoroutineStackFrame = frame
    while (true) {
        if (current is DispatchedCoroutine<*>) {
            return null
        }
        current = current.callerFrame ?: return null
        if (current is UndispatchedCoroutine<*>) {
            return current
        }
    }
}

public fun updateUndispatchedCompletion(completion: Continuation<*>, context: CoroutineContext, oldValue: Any?): UndispatchedCoroutine<*>? {
    if (completion !is CoroutineStackFrame) {
        return null
    }
    // Only a context carrying UndispatchedMarker triggers the search; the coroutine found is given
    // the context and previous thread value, then returned.
    if (context[UndispatchedMarker] != null) {
        val stackCompletion: UndispatchedCoroutine<*>? = findStackFrame(completion)
        stackCompletion?.saveThreadContext(context, oldValue)
        return stackCompletion
    }
    return null
}
