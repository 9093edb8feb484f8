package utils

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.snackbar.Snackbar

/**
 * A snackbar with a fixed text over the anchor view, made on demand; it is dismissed when its
 * owner is destroyed. duration is the library's (Snackbar.LENGTH_*).
 */
class CustomSnackbar(
    private val logTag: String,
    private val owner: LifecycleOwner,
    private val anchorView: View,
    private val text: String,
    private val duration: Int = Snackbar.LENGTH_LONG
) {
    private var snackbar: Snackbar? = null

    init {
        owner.lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
            override fun onDestroy(lifecycleOwner: LifecycleOwner) {
                dismiss()
            }
        })
    }

    fun show() {
        dismiss()
        Logger.log("CustomSnackbar.show $logTag")
        snackbar = Snackbar.make(anchorView, text, duration).also { it.show() }
    }

    fun dismiss() {
        snackbar?.dismiss()
        snackbar = null
    }

    val isShown: Boolean
        get() = snackbar?.isShown == true
}
