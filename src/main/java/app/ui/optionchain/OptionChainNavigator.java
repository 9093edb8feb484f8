/*
 * Turns the options requests of the shared screens into this app's intents: the option chain
 * screen, filled in from the ticker row when it carries options parameters, and the options wizard
 * for an underlying. The dialog, alert and symbol entry points answer null, so callers get no
 * screen from them.
 */
package app.ui.optionchain;

import android.content.Context;
import android.content.Intent;

import app.android.OptionsNavigator;
import app.contracts.select.ContractSelectedParcelable;
import zenralio.activity.combo.OptionChainActivity;
import zenralio.impact.options.wizard.ImpactOptionsWizardWebAppActivity;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.options.OptionsWizardParams;

/**
 * The app's options screens: the option chain of an underlying and the options wizard. The app has
 * no options dialog, alert or symbol screen (null).
 */
public class OptionChainNavigator implements OptionsNavigator {

    @Override
    public Intent createOptionsIntent(Context context, OptionsUtils.TickerRow options) {
        Intent intent = new Intent(context, OptionChainActivity.class);
        // A row that is not an OptionsParams still gets the chain screen intent, only without any
        // extras.
        if (options instanceof OptionsUtils.OptionsParams) {
            OptionsUtils.OptionsParams params = (OptionsUtils.OptionsParams) options;
            // The security type goes in under both EXTRA_SEC_TYPE and EXTRA_TYPE, so a reader of
            // either key gets the same value.
            intent.putExtra(OptionChainActivity.EXTRA_CONIDEX, params.conidEx)
                    .putExtra(OptionChainActivity.EXTRA_SYMBOL, params.symbol)
                    .putExtra(OptionChainActivity.EXTRA_SEC_TYPE, params.secType)
                    .putExtra(OptionChainActivity.EXTRA_TYPE, params.secType)
                    .putExtra(OptionChainActivity.EXTRA_FORCED, params.forced);
        }
        return intent;
    }

    @Override
    public Class getOptionsActivity() {
        return OptionChainActivity.class;
    }

    @Override
    public Class getOptionsDialog() {
        return null;
    }

    /** The options wizard for the underlying's symbol and option type. */
    @Override
    public Intent createSettingsIntent(Context context, OptionsWizardParams optionsParams) {
        // The wizard intent is built with null as its second argument; the parameters' typeCode
        // rides under the leg_sec_type key and the symbol under the symbol key.
        return ImpactOptionsWizardWebAppActivity.getStartActivityIntent(context, null)
                .putExtra("zenralio.optionswizard.leg_sec_type", optionsParams.typeCode)
                .putExtra("zenralio.optionswizard.symbol", optionsParams.symbol);
    }

    @Override
    public Intent createAlertIntent(Context context, OptionsUtils.AlertParams alertParams) {
        return null;
    }

    @Override
    public Intent createSymbolIntent(Context context, ContractSelectedParcelable selectedContract, String selectedLaunchUrl) {
        return null;
    }
}
