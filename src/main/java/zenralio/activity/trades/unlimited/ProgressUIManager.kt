/*
 * Drives a progress view's visibility from the subscription's request state: the view shows while
 * either in-progress state holds and is gone for every other value, including a null state.
 */
package zenralio.activity.trades.unlimited

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * Shows the progress view of the unlimited trades list while a request runs.
 */
class ProgressUIManager(root: View, progressId: Int) {
    private val m_progress: View = root.findViewById(progressId)

    fun bind(owner: LifecycleOwner, requestState: LiveData<UnlimitedTradesSubscription.RequestState>) {
        requestState.observe(owner) {
            m_progress.visibility =
                if (it == UnlimitedTradesSubscription.RequestState.IN_PROGRESS_SHORT
                    || it == UnlimitedTradesSubscription.RequestState.IN_PROGRESS_LONG) View.VISIBLE else View.GONE
        }
    }
}
