/*
 * Hosts one scanner fragment that is set up entirely from intent extras written by the companion's
 * createStartIntent overloads: a scanner type ordinal, a flag saying whether the filters button
 * works, and a fragment argument bundle. On creation the title comes from the type, the title
 * layout is picked by the filters flag, and the fragment gets the argument bundle. A later intent
 * handled by onNewIntentGuarded puts its bundle on the existing fragment instead of building a new
 * one. Picking a contract ends the activity with RESULT_OK, and callers read the contract back
 * with getResult.
 */
package zenralio.impact.search.scanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.activity.scanners.ScannerFiltersActivity
import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.shared.persistent.UserPersistentStorage
import app.contracts.select.ContractSelectedParcelable
import org.json.JSONObject
import utils.Logger

class ScannerInstrumentsActivity : BaseSingleFragmentActivity<ScannerInstrumentsFragment>(),
    ImpactQuotesPredefinedFragment.IQueryContractActivity {

    override fun onNewIntentGuarded(newIntent: Intent) {
        super.onNewIntentGuarded(newIntent)
        // We already have a fragment, but we'd like to change its content.
        // The best approach is to change the data associated with it.
        val fragment =
            fragment() as ScannerInstrumentsFragment?
        if (fragment != null) {
            // If the new intent has no argument bundle, the fragment's arguments become null.
            fragment.arguments = newIntent.getBundleExtra(ARGUMENTS_KEY)
        }
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        setupTitleText()
        setupBackPressed()
        // The same flag makes customTitleLayoutId choose the scanner title layout, so the view
        // with id filters may be absent otherwise; the safe call below tolerates that.
        if (intent.getBooleanExtra(
                CAN_OPEN_FILTERS_KEY,
                false
            )
        ) {
            val filters = findViewById<View>(R.id.filters)
            filters?.setOnClickListener(View.OnClickListener {
                val i =
                    Intent(
                        this@ScannerInstrumentsActivity,
                        ScannerFiltersActivity::class.java
                    )
                // With both flags, an existing ScannerFiltersActivity in the task is brought
                // forward, and the activities above it are cleared, rather than a second copy
                // being stacked.
                i.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Forwards the scanner type ordinal unchanged, or -1 when this activity's intent
                // carried none.
                i.putExtra(
                    TYPE_KEY,
                    getIntent().getIntExtra(
                        TYPE_KEY,
                        -1
                    )
                )
                startActivity(i)
            })
        }
    }

    /**
     * Uses the argument bundle from the start intent; onNewIntentGuarded later replaces it on this
     * same fragment.
     */
    override fun createFragment(): ScannerInstrumentsFragment {
        val dataFragment =
            ScannerInstrumentsFragment()
        dataFragment.arguments = intent.getBundleExtra(ARGUMENTS_KEY)
        return dataFragment
    }

    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }

    override fun supportsWideScreen(): Boolean {
        return true
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun supportsTheming(): Boolean {
        return true
    }

    /**
     * With no toolbar nothing is wired, so the back control gets no click handler.
     */
    override fun setupBackPressed() {
        val window = twsToolbar
        var back: View?
        if (window != null) {
            back = window.navigationView
            back?.setOnClickListener(View.OnClickListener { onBackPressed() })
        }
    }

    private fun setupTitleText() {
        val type = intent.getIntExtra(TYPE_KEY, -1)
        val realType: ScannerType
        // -1 is the default for a missing extra. Any other value is treated as an ordinal from
        // createStartIntent and indexes ScannerType.values(), so it must stay within the enum's
        // range.
        if (type == -1) {
            Logger.error("No Type is provided in ScannerResultsActivity's Intent. That is wrong. It must have this value. Fall back to Type.STOCKS.")
            realType =
                ScannerType.STOCKS
        } else {
            realType =
                ScannerType.values()[type]
        }
        val actionStringId = realType.m_actionStringId
        setTitle(actionStringId)
    }

    override fun customTitleLayoutId(): Int {
        return when {
            intent.getBooleanExtra(
                CAN_OPEN_FILTERS_KEY,
                false
            ) -> R.layout.window_title_scanner_instrument
            else -> R.layout.window_title_nofyi_back
        }
    }

    /**
     * Wraps the picked contract with createResultIntent, so callers must read it through
     * getResult.
     */
    override fun exitActivity(contract: ContractSelectedParcelable) {
        this.setResult(Activity.RESULT_OK, createResultIntent(contract))
        finish()
    }

    companion object {
        const val TYPE_KEY: String =
            "zenralio.impact.search.scanner.ScannerInstrumentsActivity.TYPE_KEY"
        private const val CAN_OPEN_FILTERS_KEY =
            "zenralio.impact.search.scanner.ScannerInstrumentsActivity.CAN_OPEN_FILTERS_KEY"
        private const val ARGUMENTS_KEY =
            "zenralio.impact.search.scanner.ScannerInstrumentsActivity.ARGUMENTS_KEY"
        private const val RESULT_KEY =
            "zenralio.impact.search.scanner.ScannerInstrumentsActivity.RESULT_KEY"

        @JvmStatic
        fun createStartIntent(
            context: Context,
            type: ScannerType,
            filterOptions: ArrayList<ScannerFilterOptions.ScannerFilterOption>,
            showFavsOnly: Boolean,
            canOpenFilters: Boolean
        ): Intent {
            val intent = Intent(context, ScannerInstrumentsActivity::class.java)
            // The type travels as its ordinal; setupTitleText turns it back into the enum with
            // values().
            intent.putExtra(TYPE_KEY, type.ordinal)
            intent.putExtra(
                CAN_OPEN_FILTERS_KEY,
                canOpenFilters
            )
            intent.putExtra(
                ARGUMENTS_KEY,
                ScannerInstrumentsFragment.createArguments(type, filterOptions, showFavsOnly)
            )
            return intent
        }

        // Builds the filter options from the ones persisted for this scanner type.
        @JvmStatic
        fun createStartIntent(
            context: Context,
            type: ScannerType,
            showFavsOnly: Boolean,
            canOpenFilters: Boolean
        ): Intent {
            // Stays empty when there are no app settings, so the fragment starts with no filters.
            var filterOptions = ArrayList<ScannerFilterOptions.ScannerFilterOption>()
            val userPreferences =
                UserPersistentStorage.appSettings()
            if (userPreferences != null) {
                val persFiltersStr = userPreferences
                    .getScannerFilters(type.m_name)
                val opts =
                    persFiltersStr!!.split("\ufffc")
                for (opt in opts) {
                    if (opt.length > 0) {
                        filterOptions.add(
                            ScannerFilterOptions.ScannerFilterOption(
                                JSONObject(opt)
                            )
                        )
                    }
                }
            }
            val intent = Intent(context, ScannerInstrumentsActivity::class.java)
            intent.putExtra(TYPE_KEY, type.ordinal)
            intent.putExtra(
                CAN_OPEN_FILTERS_KEY,
                canOpenFilters
            )
            intent.putExtra(
                ARGUMENTS_KEY,
                ScannerInstrumentsFragment.createArguments(type, filterOptions, showFavsOnly)
            )
            // Only this overload sets these flags, so relaunching over an existing instance can
            // arrive as a new intent instead of stacking a second activity.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

        @JvmStatic
        fun getResult(data: Intent): ContractSelectedParcelable? {
            // Returns null if the intent has no contract under RESULT_KEY.
            return data.getParcelableExtra(RESULT_KEY)
        }

        /**
         * The key is private, which keeps writing and reading the result inside this companion.
         */
        private fun createResultIntent(contract: ContractSelectedParcelable?): Intent {
            val data = Intent()
            data.putExtra(RESULT_KEY, contract)
            return data
        }
    }
}
