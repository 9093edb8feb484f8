/*
 * Hosts ScannerFiltersFragment for the scanner type whose ordinal comes in the intent, and builds
 * the start intent for the stock scanner. The fragment also supplies the activity's subscription,
 * and the toolbar's back view closes the screen.
 */
package zenralio.activity.scanners

import android.content.Context
import android.content.Intent
import android.os.Bundle
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.app.R
import zenralio.impact.search.scanner.ScannerFiltersFragment
import zenralio.impact.search.scanner.ScannerInstrumentsActivity
import zenralio.impact.search.scanner.ScannerType
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.persistent.UserPersistentStorage
import utils.Logger

/**
 * Hosts ScannerFiltersFragment.
 * The start intent opens ScannerInstrumentsActivity instead when stock filters are already saved.
 */
class ScannerFiltersActivity : BaseSingleFragmentActivity<ScannerFiltersFragment>() {
    /**
     * The subscription comes from the hosted fragment, so this needs the fragment to exist and
     * throws a NullPointerException if it does not.
     */
    override fun getSubscription(): BaseSubscription = fragment()!!.getOrCreateSubscription()

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)

        twsToolbar?.navigationView?.setOnClickListener { finish() }
    }

    override fun createFragment(): ScannerFiltersFragment {
        // A missing extra reads as -1, which triggers the STOCKS fallback below.
        val typeIndex = intent.getIntExtra("zenralio.impact.search.scanner.ScannerInstrumentsActivity.TYPE_KEY", -1)
        val type = if (typeIndex == -1) {
            Logger.warning("No Type is provided in ScannerFiltersActivity's Intent. That is wrong. It must have this value. Fall back to Type.STOCKS.")
            ScannerType.STOCKS
        } else {
            // The extra is an enum ordinal, as written by stockScannerStartIntent, so the writer
            // and the reader must share the same ScannerType order.
            ScannerType.values()[typeIndex]
        }

        return ScannerFiltersFragment.newInstance(type, false, true)
    }

    override fun customTitleLayoutId() = R.layout.window_title_nofyi_back

    override fun allowShowNavMenu() = false

    override fun supportsTheming() = true

    override fun supportsWideScreen() = true

    companion object {
        @JvmStatic
        fun stockScannerStartIntent(context: Context): Intent {
            val intent: Intent

            val savedSettings: String? =
                UserPersistentStorage.currentStorage()?.savedScannerFilters(ScannerType.STOCKS.m_name)

            // Saved filters are joined with the object replacement character
            if (savedSettings?.split("\ufffc")?.any { it.isNotEmpty() } == true) {
                // Only a non-empty segment counts as a saved filter: a stored lone separator
                // splits into two empty strings, so it falls through to the filters screen, as
                // does a null storage or null setting.
                return ScannerInstrumentsActivity.createStartIntent(
                    context,
                    ScannerType.STOCKS,
                    false,
                    true
                )
            } else {
                intent = Intent(context, ScannerFiltersActivity::class.java)

                intent.putExtra("zenralio.impact.search.scanner.ScannerInstrumentsActivity.TYPE_KEY", ScannerType.STOCKS.ordinal)

                return intent
            }
        }
    }
}
