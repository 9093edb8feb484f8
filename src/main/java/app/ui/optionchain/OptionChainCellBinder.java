package app.ui.optionchain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.contracts.OptionChainLegData;
import zenralio.activity.combo.OptionChainActivity;
import zenralio.shared.activity.combo.OptionChainRow;

import utils.NumberUtils;

/**
 * What all cells of one side of an option chain row share: a cell of a selected leg is shown
 * selected and a cell of an in-the-money option is shown activated (calls below the underlying
 * price, puts above it). Also builds the intents that open the chain and the options wizard.
 */
public class OptionChainCellBinder {

    public static void bindCell(OptionChainRow row, boolean isCallSide, View cell, IntMapper attributeMapper) {
        OptionChainLegData legData = row.getLegData(isCallSide);
        cell.setSelected(legData.getSelectedSide() != null);
        cell.setActivated(isInTheMoney(row.getStrike(), legData.getUnderlyingPrice(), isCallSide));
    }

    /** False when the strike or the underlying price is not a number. */
    public static boolean isInTheMoney(String strike, String underlyingPrice, boolean isCallSide) {
        try {
            double s = NumberUtils.parseDoubleStrict(strike);
            double u = NumberUtils.parseDoubleStrict(underlyingPrice);
            return isCallSide ? s < u : s > u;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Opens the contract search, whose pick opens the option chain of that contract. */
    public static Intent createIntent(Activity activity) {
        return zenralio.shared.util.SelectContractIntents.createDerivativeIntent(activity,
                zenralio.shared.selectcontract.RedirectTarget.OPTIONS, app.contracts2.SecurityType.OPTIONS);
    }

    public static Intent createChainIntent(Activity activity) {
        return new Intent(activity, OptionChainActivity.class);
    }

    /** Opens the options wizard (its page lets the user pick the underlying), under the given title. */
    public static Intent createWizardIntent(Activity activity, String title) {
        return zenralio.impact.options.wizard.ImpactOptionsWizardWebAppActivity.getStartActivityIntent(activity, null)
                .putExtra(Intent.EXTRA_TITLE, title);
    }
}
