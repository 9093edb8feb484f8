/*
 * The options wizard fragment, driven by a web app. It builds a TortaRexSubscription from its
 * arguments and is kept across configuration changes. It handles back-action dialog 196 by sending
 * the parsed back action to the live subscription. onCreateDialog builds that dialog.
 * onPrepareDialog binds a reused instance again to the current bundle's JSON.
 */
package zenralio.impact.options.wizard

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import zenralio.activity.melneno.WebDrivenFragment
import zenralio.shared.activity.base.BaseSubscription
import app.tortarex.TortaRexSubscription
import webapp.WebAppDialogs
import melneno.WebAppType

/**
 * Web App powered options wizard
 */
class ImpactOptionsWizardWebAppFragment : WebDrivenFragment<TortaRexSubscription?>() {

    public override fun loggerName(): String {
        return "ImpactOptionsWizardWebAppFragment"
    }

    override fun webappType(): WebAppType {
        return WebAppType.IServer
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): TortaRexSubscription {
        val subscription = TortaRexSubscription(key)
        // requireArguments throws if no arguments were set. The host activity sets them from the
        // intent extras. getStartActivityIntent puts in only the record id, so stockType and
        // symbol stay null unless the launcher adds those extras.
        subscription.recordId = requireArguments().getString("zenralio.activity.conidExchange")
        subscription.stockType = requireArguments().getString("zenralio.optionswizard.leg_sec_type")
        subscription.symbol = requireArguments().getString("zenralio.optionswizard.symbol")
        return subscription
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Keeping the instance also keeps this fragment and its subscription through activity
        // recreation.
        retainInstance = true
    }

    override fun onCreateDialog(id: Int, dialogBundle: Bundle?, owner: Activity): Dialog? {
        // Both dialog hooks handle id 196 the same way. The callback reads this.subscription when
        // it runs, not when it is created, so a subscription that is null at that point turns the
        // action into a no-op.
        if (id == 196) {
            val backActionJson = dialogBundle?.getString("WEB_APP_BACK_ACTION_JSON")
            return WebAppDialogs.createBackDialog(owner, {
                val subscription: TortaRexSubscription? = this.subscription
                if (subscription != null) {
                    subscription.sendBackAction(WebAppDialogs.parseBackAction(backActionJson))
                }
            }, backActionJson)
        }
        return super.onCreateDialog(id, dialogBundle, owner)
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog?, dialogBundle: Bundle?): Boolean {
        if (id == 196) {
            val backActionJson = dialogBundle?.getString("WEB_APP_BACK_ACTION_JSON")
            // A dialog shown again can arrive with a new bundle. The callback and JSON are bound
            // again here so the dialog sends the current back action, not the old one.
            return WebAppDialogs.prepareBackDialog(dialog as AlertDialog, {
                val subscription: TortaRexSubscription? = this.subscription
                if (subscription != null) {
                    subscription.sendBackAction(WebAppDialogs.parseBackAction(backActionJson))
                }
            }, backActionJson)
        }
        return super.onPrepareDialog(id, dialog, dialogBundle)
    }
}
