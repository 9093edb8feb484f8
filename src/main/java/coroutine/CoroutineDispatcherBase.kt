package coroutine

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base of the app's main-thread dispatchers: a MainCoroutineDispatcher, so coroutines started on
 * it run on the UI thread.
 */
abstract class CoroutineDispatcherBase : MainCoroutineDispatcher()
