/*
 * The concrete host activity for the options wizard. It supplies the title layout, a toolbar
 * holder that colours the record type, the intent used to fall back to the option chain, and the
 * column flags. getStartActivityIntent builds the launch intent. The record id it puts in the
 * extras is passed on to the wizard fragment's subscription.
 */
package zenralio.impact.options.wizard

import android.content.Context
import android.content.Intent
import zenralio.app.R
import zenralio.shared.options.OptionsUtils
import zenralio.shared.ui.TwsToolbar
import control.Record
import marketdata.ColumnIds
import marketdata.IntFlags
import app.android.ServiceLocator

/**
 * WebDrivenFragmentActivity to host the Options Wizard web app
 */
class ImpactOptionsWizardWebAppActivity : TortaRexWebAppActivity() {
    override fun customTitleLayoutId(): Int {
        return R.layout.window_title_impact_option_wizard
    }

    override fun toolbarHolder(): TortaRexWebAppActivity.ToolbarHolder {
        // The base onCreateGuarded calls this after super, so the toolbar must exist by then. If
        // it does not, the !! throws.
        return TitleToolbarHolder(twsToolbar!!, context)
    }

    class TitleToolbarHolder(twsToolbar: TwsToolbar, context: Context?) :
        TortaRexWebAppActivity.ToolbarHolder(twsToolbar, context) {
        override val titleColorAttr: Int
            get() {
                return R.attr.impact_fg_light
            }
    }

    override fun optionChainIntent(record: Record): Intent? {
        val platformContext = ServiceLocator.getOptionsNavigator()
        val context = context
        val params = OptionsUtils.OptionsParams.prepareParamsRegularMode(record, false)
        // The options navigator builds the intent in regular mode from the record.
        // TortaRexWebAppActivity starts it and then finishes itself.
        return platformContext.createOptionsIntent(context, params)
    }

    override fun optionChainFlags(): IntFlags {
        return IntFlags(ColumnIds.OPTION_CHAIN_FIELDS)
    }

    override fun debounceActivityIntents(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun getStartActivityIntent(context: Context, recordExchangeId: String?): Intent {
            val intent = Intent()
            // The base createFragment copies this extra into the fragment arguments. The fragment
            // then reads it back as the subscription's recordId.
            intent.putExtra("zenralio.activity.conidExchange", recordExchangeId)
            intent.setClass(context, ImpactOptionsWizardWebAppActivity::class.java)
            return intent
        }
    }
}
