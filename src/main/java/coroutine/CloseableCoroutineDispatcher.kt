/*
 * Declares a dispatcher that is also Closeable, whose context key finds it under the ordinary
 * dispatcher key through a safe cast.
 */
package coroutine

import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.AbstractCoroutineContextKey

@OptIn(ExperimentalStdlibApi::class)
internal abstract class CloseableCoroutineDispatcher : CoroutineDispatcher(), Closeable {
    public companion object Key : AbstractCoroutineContextKey<CoroutineDispatcher, CloseableCoroutineDispatcher>(CoroutineDispatcher.Key, { (it as? CloseableCoroutineDispatcher) })
}
