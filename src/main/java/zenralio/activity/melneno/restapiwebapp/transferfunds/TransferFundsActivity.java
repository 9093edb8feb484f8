/*
 * Activity that hosts a TransferFundsFragment and gives it the launching intent's extras as its
 * fragment arguments.
 */
package zenralio.activity.melneno.restapiwebapp.transferfunds;

import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

public class TransferFundsActivity extends Gen2WebViewActivity {

    @Override
    public Gen2WebViewFragment createFragment() {
        TransferFundsFragment fragment = new TransferFundsFragment();
        // If the intent carries no extras, the fragment simply gets no arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
