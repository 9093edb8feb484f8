/*
 * Hosts the screener criteria fragment in its own activity, launched for a result with the
 * criteria arguments under the PARAMS extra and an optional transparent flag. onCreateGuarded
 * builds the view model from the intent extras, and the fragment is created from the same extras,
 * so both read the same arguments. Pressing Done first moves focus to a hidden view and only then
 * tells the criteria model to finish.
 */
package zenralio.activity.screenersv2.criteria

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider

import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.app.R

import app.screener.criteria.ScreenerCriteriaArgs
import app.screener.criteria.ScreenerCriteriaViewModel

class ScreenerCriteriaActivity : BaseSingleFragmentActivity<ScreenerCriteriaFragment>() {

	private lateinit var viewModel: ScreenerCriteriaViewModel

	companion object {

		@JvmStatic
		fun startForResult(
			context: Context,
			launcher: ActivityResultLauncher<Intent>,
			args: ScreenerCriteriaArgs,
			transparent: Boolean
		) {
			launch(context, launcher, args, transparent)
		}

		private fun launch(
			context: Context,
			launcher: ActivityResultLauncher<Intent>,
			params: ScreenerCriteriaArgs,
			transparent: Boolean
		) {
			val intent = Intent(context, ScreenerCriteriaActivity::class.java)
			if (transparent) {
				intent.putExtra("zenralio.activity.transparent", true)
			}

			intent.putExtra("PARAMS", params)

			launcher.launch(intent)
		}
	}

	override fun allowShowNavMenu(): Boolean = false
	override fun customTitleLayoutId(): Int = R.layout.window_title_screener_criteria
	override fun enableImpactTradeLaunchpad(): Boolean = false
	override fun supportsTheming(): Boolean = true
	override fun supportsTooltips(): Boolean = true
	override fun supportsWideScreen(): Boolean = true

	override fun onCreateGuarded(savedInstanceState: Bundle?) {
		setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
		super.onCreateGuarded(savedInstanceState)

		// The intent extras become the factory's default arguments, so the view model's saved
		// state starts out holding the PARAMS entry.
		viewModel = ViewModelProvider(this, SavedStateViewModelFactory(application, this, intent.extras))
			.get(ScreenerCriteriaViewModel::class.java)

		val hiddenFocusRequester = contentView().findViewById<View>(R.id.hiddenFocusRequester)

		contentView().findViewById<Button>(R.id.btnDone)
			.setOnClickListener {
				// If the hidden view already has focus, requesting it again would fire no focus
				// change, so the criteria model is told to finish right away.
				if (hiddenFocusRequester.hasFocus()) {
					viewModel.criteriaModel().onDone()
				}

				else {
					// Finish only once the hidden view has taken the focus.
					hiddenFocusRequester.setOnFocusChangeListener { _, _ ->
						hiddenFocusRequester.setOnFocusChangeListener(null)
						viewModel.criteriaModel().onDone()
					}
					// The listener is set before focus is requested, so a focus change that
					// happens at once still reaches it, and it removes itself so that later focus
					// changes do not finish a second time.
					hiddenFocusRequester.requestFocus()
				}
			}
	}

	/**
	 * The title bar's navigation button behaves as back.
	 */
	override fun onNavMenuClick(view: View) {
		onBackPressed()
	}

	override fun createFragment(): ScreenerCriteriaFragment = ScreenerCriteriaFragment.createFragment(intent.extras)
}
