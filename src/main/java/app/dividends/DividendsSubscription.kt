/*
 * Keeps the dividend rows for one contract id across fragment attachments. subscribeDividends
 * requests rows from AppConfig, then on the UI thread appends them to the stored list and pushes
 * them to an attached DividendsFragment. onFragmentAttached shows the stored rows or a loading
 * state.
 */
package app.dividends

import zenralio.activity.base.BaseActivityCallbacks
import zenralio.impact.dividends.DividendsFragment
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import control.AppConfig

class DividendsSubscription : ActivityBaseHolder {
    protected val conId:String
    protected val dividends:MutableList<DividendRow>

    internal constructor(conIdEx:String, key:BaseSubscription.SubscriptionKey) : super(key) {
        conId = conIdEx
        dividends = ArrayList<DividendRow>();
    }
    override fun onFragmentAttached(fragment: BaseActivityCallbacks) {
        super.onFragmentAttached(fragment);
        // The attached fragment must be a DividendsFragment. With no stored rows yet, it shows
        // loading until the callback delivers a list.
        if (dividends.isNotEmpty()) (fragment as DividendsFragment).displayDividends(dividends);
        else (fragment as DividendsFragment).displayLoading();
    }
    override fun subscribeDividends() {
        AppConfig.instance().subscribeDividendsFor(conId, { list:List<DividendRow>? ->
            BaseTwsPlatform.runOnUiThread {
                dividends.addAll(list!!);
                val fragment = fragment();
                if (fragment is DividendsFragment) {
                    fragment.displayDividends(list);
                }
            }
        });
    }
    override fun clearDividends() { dividends.clear(); }
}
