/*
 * Sets the given view to GONE when the animation it is attached to ends, which also happens when
 * the animation is cancelled.
 */
package zenralio.activity.trades.unlimited

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideOnAnimationEndListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
