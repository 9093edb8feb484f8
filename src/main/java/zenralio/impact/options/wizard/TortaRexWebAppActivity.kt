/*
 * The base activity for hosting the options wizard web app. createFragment passes the intent
 * extras to ImpactOptionsWizardWebAppFragment as its arguments. onCreateGuarded creates the
 * subclass's toolbar holder and reports telemetry. updateFromRecordUi can be called from any
 * thread and puts the record's title onto the toolbar. When the web app has no link to go to,
 * openOptionChainActivityDueToMissingLink sends the user to the subclass's option chain intent and
 * closes the wizard.
 */
package zenralio.impact.options.wizard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import zenralio.activity.contractdetails.ContractDetailsHolder
import zenralio.activity.melneno.WebDrivenFragmentActivity
import zenralio.shared.activity.orders.OrderUtils
import zenralio.shared.control.OptionsTelemetry
import zenralio.shared.ui.TwsToolbar
import zenralio.shared.util.BaseUIUtil
import control.Record
import marketdata.IntFlags
import strings.StringUtils

/**
 * WebDrivenFragmentActivity to host the Options Wizard web app
 */
abstract class TortaRexWebAppActivity : WebDrivenFragmentActivity<ImpactOptionsWizardWebAppFragment?>() {
    /**
     * Set only in onCreateGuarded. A call to updateFromRecordUi before that point does nothing.
     */
    private var m_toolbarHolder: ToolbarHolder? = null

    public override fun createFragment(): ImpactOptionsWizardWebAppFragment? {
        val fragment = ImpactOptionsWizardWebAppFragment()
        val intent = intent
        if (intent != null) {
            // The fragment's createSubscription uses requireArguments, so an intent with no extras
            // leaves the fragment without arguments and makes it throw.
            fragment.arguments = intent.extras
        }
        return fragment
    }

    abstract fun toolbarHolder(): ToolbarHolder?

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // The holder is created after super.onCreateGuarded, because subclasses read twsToolbar,
        // which must exist by then.
        m_toolbarHolder = toolbarHolder()
        // This runs on every creation, including recreation after a configuration change.
        OptionsTelemetry.reportToolsMenuOpened()
    }

    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun isNavigationRoot(): Boolean {
        return false
    }

    fun updateFromRecordUi(record: Record) {
        // Record updates may arrive off the main thread. Posting the update keeps the TextView
        // changes on the UI thread.
        runOnUiThread {
            m_toolbarHolder?.applyRecordTitle(record)
        }
    }

    fun openOptionChainActivityDueToMissingLink(record: Record) {
        val intent = optionChainIntent(record)
        if (intent != null) {
            startActivity(intent)
        }
        // The activity finishes even when the subclass returns no intent. In that case the user
        // just leaves the wizard.
        finish()
    }

    abstract fun optionChainIntent(record: Record): Intent?

    abstract fun optionChainFlags(): IntFlags?

    override fun screenNameForFeedback(): String {
        return "OptionsWizard"
    }

    abstract class ToolbarHolder(twsToolbar: TwsToolbar, val context: Context?) :
        ContractDetailsHolder(context) {
        val titleView: TextView

        init {
            // The toolbar's title view must be a TextView. Any other type makes the cast throw
            // while the holder is being built.
            titleView = twsToolbar.titleView as TextView
        }

        abstract val titleColorAttr: Int

        /**
         * Sets the record's type, ticker and currency in the title view,
         * styling the type portion with the title color.
         *
         * @param record the record to get values from
         */
        fun applyRecordTitle(record: Record) {
            val type = record.nextBarSize
            val ticker = record.symbol
            val currency = record.currency
            // If any of the three parts is null or empty, the title keeps its previous text.
            if (StringUtils.isNullOrEmpty(currency) || StringUtils.isNullOrEmpty(ticker) || StringUtils.isNullOrEmpty(
                    type
                )
            ) {
                return
            }
            val symbolAndCcy = OrderUtils.formatCurrencyText(ticker, true, currency, "")
            // For example, type "OPT" and a formatted symbol S give the text "OPT S". The span
            // from 0 to type.length, here 0 to 3, colours only "OPT" and not the space after it.
            val formattedTitle = SpannableStringBuilder("$type $symbolAndCcy")

            // set the color for the type portion of the string
            formattedTitle.setSpan(
                ForegroundColorSpan(BaseUIUtil.getCachedColor(context, titleColorAttr)),
                0,
                type.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            titleView.text = formattedTitle
        }
    }
}
