/*
 * Sealed base that joins coroutine dispatching with delay support.
 */
package app.mainthread

import coroutine.CoroutineDispatcherBase
import coroutine.DelayProvider

sealed class MainDispatcherBase : CoroutineDispatcherBase(), DelayProvider
