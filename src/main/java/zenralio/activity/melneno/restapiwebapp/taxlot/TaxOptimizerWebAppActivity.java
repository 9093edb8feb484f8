/*
 * Hosts the tax optimizer fragment, with the intent extras as its arguments. The toolbar title is
 * always the TAX_OPTIMIZER string. getStartIntent fills only the parameters that are given, and
 * back handling is delegated to the fragment.
 */
package zenralio.activity.melneno.restapiwebapp.taxlot;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.app.R;
import zenralio.shared.web.WebAppParams;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.OptionalValue;

public class TaxOptimizerWebAppActivity extends RestWebAppActivity<TaxOptimizerWebAppFragment> {

    @Override
    public TaxOptimizerWebAppFragment createFragment() {
        TaxOptimizerWebAppFragment fragment = new TaxOptimizerWebAppFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void setupTitle() {
        ((TextView) getTwsToolbar().getTitleView()).setText(AndroidResources.getString(R.string.TAX_OPTIMIZER));
    }

    /**
     * Null conid and null or empty strings are left unset. Example: conid 123, title "" and
     * company name "X" give params holding only the conid and the company name.
     */
    public static Intent getStartIntent(
            final Context context,
            final Integer conid,
            final String title,
            final String companyName,
            final String tradeExecId,
            final String accountAllocationId)
    {
        Intent intent = new Intent(context, TaxOptimizerWebAppActivity.class);

        WebAppParams params = new WebAppParams();
        if (conid != null) {
            params.setConid(conid);
        }
        if (StringUtils.isNotEmpty(title)) {
            params.setTitle(title);
        }
        if (StringUtils.isNotEmpty(companyName)) {
            params.setCompanyName(companyName);
        }
        if (StringUtils.isNotEmpty(tradeExecId)) {
            params.setTradeExecId(tradeExecId);
        }
        if (StringUtils.isNotEmpty(accountAllocationId)) {
            params.setAccountAllocationId(accountAllocationId);
        }
        intent.putExtra("zenralio.activity.webapp.url.data", params);
        return intent;
    }

    @Override
    public OptionalValue backPressAction() {
        TaxOptimizerWebAppFragment fragment = fragment();
        return fragment != null ? fragment.backPressAction() : OptionalValue.empty();
    }
}
