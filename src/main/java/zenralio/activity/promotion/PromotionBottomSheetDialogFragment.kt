/*
 * Shows a bottom sheet that hosts a promotion web page. The static show copies the app's startup
 * parameters into the sheet's arguments. onViewCreated then reads "push_type" as the relative URL
 * and "campaign_params" as a query value, and builds WebAppParams with SSO authentication skipped.
 * It then adds a PromotionWebAppFragment to R.id.fragment_holder. Arguments must be set before the
 * view is created, as show does, because requireArguments throws without them.
 */
package zenralio.activity.promotion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import zenralio.app.R
import zenralio.shared.app.AppStartupParamsMgr
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.util.LinksUtils
import zenralio.shared.web.WebAppParams

class PromotionBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.single_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val params = WebAppParams()
        params.baseUrl = LinksUtils.webAppBaseUrl()
        // A missing "push_type" argument leaves relUrl null.
        params.relUrl = requireArguments().getString("push_type")
        // A missing "campaign_params" argument maps the query key to a null value.
        params.uriQuery = mapOf("campaign_params" to requireArguments().getString("campaign_params"))
        params.setSkipSsoAuthentication(true)

        val fragment = PromotionWebAppFragment()

        val webAppFragmentArgs = Bundle()
        webAppFragmentArgs.putParcelable("zenralio.activity.webapp.url.data", params)
        fragment.arguments = webAppFragmentArgs

        // Using the child manager ties the web fragment to this sheet's lifecycle, so it goes away
        // when the sheet is dismissed.
        childFragmentManager.beginTransaction()
            .add(R.id.fragment_holder, fragment)
            .commit()
    }

    companion object {
        private const val PROMOTION_TAG = "promotion"

        @JvmStatic
        fun show(fragmentManager: FragmentManager) {
            val args = Bundle()

            val startupParams = AppStartupParamsMgr.instance().appOpenParams()
            // Each startup pair becomes a string argument, so the sheet sees exactly the keys the
            // app was opened with.
            for ((key, value) in startupParams)
                args.putString(key, value)

            val fragment = PromotionBottomSheetDialogFragment()
            fragment.arguments = args
            // The "promotion" tag lets the fragment manager find this sheet again by tag.
            fragment.show(fragmentManager, PROMOTION_TAG)
        }
    }
}
