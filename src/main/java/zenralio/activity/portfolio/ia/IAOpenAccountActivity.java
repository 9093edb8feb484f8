/*
 * Hosts the IA open-account web view by building an IAOpenAccountFragment and handing it the
 * launching intent's extras as its arguments.
 */
package zenralio.activity.portfolio.ia;

import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

public class IAOpenAccountActivity extends Gen2WebViewActivity {
    @Override public Gen2WebViewFragment createFragment() {
        IAOpenAccountFragment fragment = new IAOpenAccountFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
