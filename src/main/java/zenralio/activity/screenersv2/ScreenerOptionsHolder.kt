/*
 * Binds the screener-type chooser view: it finds the standard and multi-sort rows, their
 * learn-more links and the disclosure link, and forwards each click to one listener callback. All
 * views are looked up when the holder is built, and requireViewById throws if the layout lacks any
 * of these ids. Callers switch multi-sort availability with setMultiSortEnabled, which dims its
 * title and description and stops its row from taking clicks.
 */
package zenralio.activity.screenersv2

import android.view.View
import android.widget.TextView

import zenralio.app.R
import zenralio.shared.util.BaseUIUtil

class ScreenerOptionsHolder(
	view: View,
	private val listener: ScreenerOptionsListener
) {

	private val standardLearnMore = view.requireViewById<TextView>(R.id.tvStandardLearnMore)
	private val multiSortLearnMore = view.requireViewById<TextView>(R.id.tvMultiSortLearnMore)

	private val standardScreener = view.requireViewById<View>(R.id.standardScreener)
	private val multiSortScreener = view.requireViewById<View>(R.id.multiSortScreener)

	private val multiSortTitle = view.requireViewById<TextView>(R.id.multiSortTitle)
	private val multiSortDescription = view.requireViewById<TextView>(R.id.multiSortDescription)
	private val multiSortDisclosure = view.requireViewById<TextView>(R.id.multiSortDisclosure)

	init {
		standardLearnMore.setOnClickListener { this.onStandardLearnMoreClick(it) }
		multiSortLearnMore.setOnClickListener { this.onMultiSortLearnMoreClick(it) }

		standardScreener.setOnClickListener { this.onStandardScreenerClick(it) }
		multiSortScreener.setOnClickListener { this.onMultiSortScreenerClick(it) }

		multiSortDisclosure.setOnClickListener { this.onMultiSortDisclosureClick(it) }
	}

	private fun onStandardLearnMoreClick(button: View) {
		listener.onStandardLearnMore()
	}

	private fun onMultiSortLearnMoreClick(button: View) {
		listener.onMultiSortLearnMore()
	}

	private fun onStandardScreenerClick(button: View) {
		listener.onStandardSelected()
	}

	private fun onMultiSortScreenerClick(button: View) {
		listener.onMultiSortSelected()
	}

	private fun onMultiSortDisclosureClick(button: View) {
		listener.onMultiSortDisclosure()
	}

	fun setMultiSortEnabled(enabled: Boolean) {
		// These are theme attributes rather than colors, so each one is resolved against the
		// context of the view it colors.
		val color = if (enabled) R.attr.fg_primary else R.attr.fg_tertiary

		multiSortTitle.setTextColor(BaseUIUtil.getCachedColor(multiSortTitle.context, color))
		multiSortDescription.setTextColor(BaseUIUtil.getCachedColor(multiSortDescription.context, color))

		// Only the multi-sort row stops taking clicks; its learn-more and disclosure links stay
		// active while multi-sort is disabled.
		multiSortScreener.isClickable = enabled
	}

	interface ScreenerOptionsListener {
		fun onStandardLearnMore()
		fun onMultiSortLearnMore()
		fun onStandardSelected()
		fun onMultiSortSelected()
		fun onMultiSortDisclosure()
	}
}
