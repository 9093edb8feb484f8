/*
 * Fills a banner view with a title, a description and up to two optional buttons, and forwards
 * every click to a BannerListener. It shows or hides the view either at once or with an alpha
 * fade. All binding happens in the constructor, so the view must already contain the child ids it
 * looks up. onShownToUser fires only on the non-animated show path of applyVisibility.
 */
package ui.banner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import zenralio.app.R

class DiscoverabilityBanner(val view: View, private val listener: BannerListener,
                            title: String, description: String, positiveButton: String?,
                            negativeButton: String?) {
    interface BannerListener {
        fun onCommonDiscoverabilityBannerPositiveButtonClicked();
        fun onCommonDiscoverabilityBannerNegativeButtonClicked();
        fun onCommonDiscoverabilityBannerDismissClicked();
        fun onShownToUser()
    }

    init {
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvDescription).text = description

        val positiveBtn = view.findViewById<TextView>(R.id.primary_btn)
        // A null label hides the button and leaves it without a click listener; the cross always
        // gets one.
        if (positiveButton != null) {
            positiveBtn.text = positiveButton
            positiveBtn.setOnClickListener(this::onPositiveClicked)
        }

        positiveBtn.visibility = if (positiveButton != null) View.VISIBLE else View.GONE

        val negativeBtn = view.findViewById<TextView>(R.id.secondary_btn)
        if (negativeButton != null) {
            negativeBtn.text = negativeButton
            negativeBtn.setOnClickListener(this::onNegativeClicked)
        }

        negativeBtn.visibility = if (negativeButton != null) View.VISIBLE else View.GONE

        val cross = view.findViewById<ImageView>(R.id.ivCross)
        cross.setOnClickListener { onDismissClicked(it) }
    }

    private fun onDismissClicked(clickedView: View) {
        listener.onCommonDiscoverabilityBannerDismissClicked()
    }

    private fun onPositiveClicked(clickedView: View) {
        listener.onCommonDiscoverabilityBannerPositiveButtonClicked()
    }

    private fun onNegativeClicked(clickedView: View) {
        listener.onCommonDiscoverabilityBannerNegativeButtonClicked()
    }

    fun setVisible(newState: Boolean) {
        applyVisibility(newState, false)
    }

    fun setVisibleAnimated(newState: Boolean) {
        applyVisibility(newState, true)
    }

    fun applyVisibility(newState: Boolean, animated: Boolean) {
        val applyValue = if (newState) View.VISIBLE else View.GONE

        if (animated) {
            // Cancels any Animation object set on the view before the property fade starts.
            view.animation?.cancel();
            // Fades alpha over 500 ms. A view being shown is made visible before the fade starts;
            // a view being hidden changes visibility only when the fade ends.
            if (newState && view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }
            // Example: hiding a fully shown banner fades alpha from 1 to 0 over 500 ms and only
            // then sets GONE. Showing a banner that is still VISIBLE at alpha 0.4 fades up from
            // 0.4 without the reset above.
            view.animate().alpha(if (newState) 1f else 0f).setDuration(500).setListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = applyValue
                }
            })
        } else {
            view.visibility = applyValue
            if (newState) {
                // Resets alpha because an earlier animated hide leaves it at 0, which would keep a
                // now VISIBLE banner transparent; a non-animated hide leaves alpha unchanged.
                view.alpha = 1f
                listener.onShownToUser()
            }
        }
    }
}
