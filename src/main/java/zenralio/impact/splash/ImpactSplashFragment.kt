/*
 * Builds the splash screen's view, choosing one of two layouts from a feature flag. Under the
 * flag, the logo views are adjusted after inflation; otherwise the other layout is returned
 * unchanged.
 */
package zenralio.impact.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import zenralio.app.R
import zenralio.app.TwsApp

import control.FeatureFlags
import control.AppConfig

class ImpactSplashFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val isIS = FeatureFlags.isImpactSplash()

        return if (isIS) {
            inflater.inflate(R.layout.global_trader_splash_fragment, container, false).apply {
                try {
                    // If the drawable loads, both logos are hidden and return@apply skips the
                    // white-label choice below; a null result or an exception falls through to it.
                    ContextCompat.getDrawable(TwsApp.getInstance(), R.drawable.gt_google_store)?.let{
                        findViewById<View>(R.id.logo).visibility = View.GONE
                        findViewById<View>(R.id.wl_logo).visibility = View.GONE
                        return@apply
                    }
                }catch (e:Exception){
                    // fall back to the default logo visibility below
                }
                // The two logos always get opposite visibility, so only one of them is shown.
                findViewById<View>(R.id.logo).visibility =
                    if (AppConfig.isWhiteLabel()) View.GONE else View.VISIBLE
                findViewById<View>(R.id.wl_logo).visibility =
                    if (AppConfig.isWhiteLabel()) View.VISIBLE else View.GONE
            }
        } else {
            inflater.inflate(R.layout.impact_splash_fragment, container, false)
        }
    }
}
