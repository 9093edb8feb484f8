package utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import zenralio.shared.ui.component.PrivacyModeTextView

/**
 * Tells a view's owner the app's privacy mode (on = true) each time the owner resumes, so the view
 * follows a change made elsewhere (e.g. in the settings).
 */
class PrivacyModeObserver(private val onPrivacyMode: (Boolean) -> Unit) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onPrivacyMode(PrivacyModeTextView.isPrivacyModeOn())
        }
    }
}
