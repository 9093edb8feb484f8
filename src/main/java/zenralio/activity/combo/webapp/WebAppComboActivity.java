/*
 * Builds the start data for the combo web-app screen in two forms: an Intent for launching it and
 * a Bundle of arguments. Both use the same extra keys for the underlying's conidEx key, the
 * symbol, the region, the option type and the forced flag.
 */
package zenralio.activity.combo.webapp;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import zenralio.shared.options.OptionsUtils;

/**
 * The combo (option strategy) web-app screen, opened from contract search for an underlying.
 */
public class WebAppComboActivity extends AppCompatActivity {
    public static final String EXTRA_CONIDEX = "zenralio.combo.webapp.conidex";
    public static final String EXTRA_SYMBOL = "zenralio.combo.webapp.symbol";
    public static final String EXTRA_REGION = "zenralio.combo.webapp.region";
    public static final String EXTRA_OPTION_TYPE = "zenralio.combo.webapp.option_type";
    public static final String EXTRA_FORCED = "zenralio.combo.webapp.forced";

    public static Intent getStartActivityIntent(Activity activity, OptionsUtils.OptionsParamsBuilder params,
                                                boolean forced) {
        Intent intent = new Intent(activity, WebAppComboActivity.class);
        // In the intent the startup mode writes itself through putIntoIntent, while
        // prepareStartArgs stores the mode's name under ComboWebAppStartupMode.EXTRA.
        params.mode.putIntoIntent(intent);
        intent.putExtra(EXTRA_CONIDEX, params.underlying.toKey());
        intent.putExtra(EXTRA_SYMBOL, params.symbol);
        // A missing region or option type leaves its key out entirely, rather than storing null.
        if (params.region != null) {
            intent.putExtra(EXTRA_REGION, params.region.getCode());
        }
        if (params.optionType != null) {
            intent.putExtra(EXTRA_OPTION_TYPE, params.optionType.getCode());
        }
        // The intent takes the forced flag from the caller, whereas prepareStartArgs stores
        // params.fromSearch under the same key.
        intent.putExtra(EXTRA_FORCED, forced);
        return intent;
    }

    /** The screen's start arguments (the same extras as its intent) put into args; options with no option type leave it out. */
    public static android.os.Bundle prepareStartArgs(android.os.Bundle args, OptionsUtils.OptionsParamsBuilder params) {
        args.putString(OptionsUtils.ComboWebAppStartupMode.EXTRA, params.mode.name());
        args.putString(EXTRA_CONIDEX, params.underlying.toKey());
        args.putString(EXTRA_SYMBOL, params.symbol);
        if (params.region != null) {
            args.putString(EXTRA_REGION, params.region.getCode());
        }
        if (params.optionType != null) {
            args.putString(EXTRA_OPTION_TYPE, params.optionType.getCode());
        }
        args.putBoolean(EXTRA_FORCED, params.fromSearch);
        return args;
    }
}
