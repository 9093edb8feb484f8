/*
 * A context element, keyed by its companion, carrying one mutable enabled flag that starts false.
 */
package coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineFlagElement : AbstractCoroutineContextElement(KEY) {
    @JvmField
    var enabled: Boolean = false

    companion object KEY : CoroutineContext.Key<CoroutineFlagElement>
}
