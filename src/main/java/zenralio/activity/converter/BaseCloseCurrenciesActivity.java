/*
 * Base activity for close-currencies screens that host one fragment of type T. Back navigation
 * from the nav menu and order submission both end the screen.
 */
package zenralio.activity.converter;

import android.content.Intent;
import android.view.View;

import zenralio.activity.base.BaseSingleFragmentActivity;

public abstract class BaseCloseCurrenciesActivity<T extends BaseCloseCurrenciesFragment> extends BaseSingleFragmentActivity<T> {

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public void onNavMenuClick(View view) {
        super.onBackPressed();
    }

    /**
     * Returns the submit result to the caller under the order_submit_extra key with RESULT_OK,
     * then finishes.
     */
    @Override
    public void notifyOrderSubmit(String result) {
        Intent data = new Intent();
        data.putExtra("order_submit_extra", result);
        setResult(RESULT_OK, data);
        finish();
    }

}
