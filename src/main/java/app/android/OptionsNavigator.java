package app.android;

import android.content.Context;
import android.content.Intent;

import app.contracts.select.ContractSelectedParcelable;

import zenralio.shared.options.OptionsUtils;
import zenralio.shared.options.OptionsWizardParams;

/**
 * Interface for options related intent creation.
 */
public interface OptionsNavigator {

    /**
     * Creates an intent for the options window.
     *
     * @param context Android context
     * @param options the ticker row data
     * @return Intent to launch options window
     */
    Intent createOptionsIntent(Context context, OptionsUtils.TickerRow options);

    /**
     * Gets the options activity class.
     *
     * @return options activity class
     */
    Class getOptionsActivity();

    /**
     * Gets the options dialog class.
     *
     * @return options dialog class
     */
    Class getOptionsDialog();


    /**
     * Creates an intent for options settings activity.
     *
     * @param context       Android context
     * @param optionsParams the options wizard parameters
     * @return Intent to launch options settings activity
     */
    Intent createSettingsIntent(Context context, OptionsWizardParams optionsParams);


    /**
     * Creates an intent for options alert activity.
     *
     * @param context Android context
     * @param alertParams the alert parameters
     * @return Intent to launch options alert activity
     */
    Intent createAlertIntent(Context context, OptionsUtils.AlertParams alertParams);
    /**
     * Creates an intent for options symbol activity.
     *
     * @param context Android context
     * @param selectedContract the selected contract parcelable
     * @return Intent to launch options symbol activity
     */
    Intent createSymbolIntent(Context context, ContractSelectedParcelable selectedContract, String selectedLaunchUrl);

}
