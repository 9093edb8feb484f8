package zenralio.activity.portfolio;

import android.app.Activity;
import android.content.Intent;

import app.android.ActivityOpener;
import app.android.ServiceLocator;

import utils.ObjectFilter;

import zenralio.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import zenralio.shared.activity.base.CollapseCallback;
import zenralio.shared.options.OptionsUtils;

/**
 * Opens the portfolio web app of tax lots (the tax optimizer): for one contract, or in a startup
 * mode where the user picks the contract there.
 */
public class TaxLotsOpener implements ActivityOpener {

    @Override
    public void openWithCallback(Activity activity, ObjectFilter predicate, CollapseCallback callback) {
        activity.startActivity(buildIntent(activity, OptionsUtils.ComboWebAppStartupMode.REGULAR));
    }

    @Override
    public void openClassWithCallback(Activity activity, Class predicate, CollapseCallback callback) {
        activity.startActivity(new Intent(activity, predicate));
    }

    /** The combo's own ids are not part of the tax optimizer's start params. */
    @Override
    public Intent buildIntent(Activity activity, int conid, String symbol, String companyName, String comboSecId, String comboSecType) {
        return ServiceLocator.portfolioOpener.createIntent(activity, conid, symbol, companyName, null, null);
    }

    @Override
    public Intent buildIntent(Activity activity, OptionsUtils.ComboWebAppStartupMode mode) {
        Intent intent = TaxOptimizerWebAppActivity.getStartIntent(activity, null, null, null, null, null);
        mode.putIntoIntent(intent);
        return intent;
    }
}
