/*
 * Launches and hosts the close-currencies screen. startActivity puts the order origin on the
 * intent, and createFragment hands those extras to CloseCurrenciesFragment as its arguments, where
 * the fragment later reads the origin.
 */
package zenralio.activity.converter;

import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.CollapseManager;
import zenralio.app.R;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.util.ResultCodes;

public class CloseCurrenciesActivity extends BaseCloseCurrenciesActivity<CloseCurrenciesFragment> {

    @Override
    public boolean isTransparent() {
        return false;
    }

    public static void startActivity(BaseActivity context, String orderOrigin) {
        // Nothing is launched when CollapseManager reports the context as being of this activity
        // class.
        if (CollapseManager.isActivityOfClass(context, CloseCurrenciesActivity.class)) {
            return;
        }

        final Intent intent = new Intent(context, CloseCurrenciesActivity.class);
        intent.putExtra("zenralio.act.contractdetails.orderOrigin", orderOrigin);
        // Started for a result with ResultCodes.REQUEST_CODE. The result comes back through
        // notifyOrderSubmit in the base activity.
        RoRwSwitchLogic2.startActivity(context, intent, ResultCodes.REQUEST_CODE);
    }

    @Override
    public CloseCurrenciesFragment createFragment() {
        final Bundle b = getIntent().getExtras();
        final CloseCurrenciesFragment fragment = new CloseCurrenciesFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_close_currencies;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The coordinator container type is set before the base creation step runs.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
    }
}
