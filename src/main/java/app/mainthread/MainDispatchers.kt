/*
 * Builds the main-thread dispatcher from an async Handler on the main looper; main is null if
 * building it throws.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

fun createHandler(looper: Looper, async: Boolean): Handler {
    return if (async) {
        // Calls the static createAsync through reflection, so invoke takes a null receiver; any
        // failure is caught by main's initializer.
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    } else {
        Handler(looper)
    }
}

@JvmField
val main: MainDispatcherBase? = try {
    MainHandlerDispatcher(createHandler(Looper.getMainLooper(), true))
} catch (e: Throwable) {
    null
}
