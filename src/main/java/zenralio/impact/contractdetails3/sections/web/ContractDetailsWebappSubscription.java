/*
 * Subscription behind a contract details web app section. By default its URL comes from
 * ContractDetailsUrlLogic over the init data, and it asks for fresh data only while the owning
 * fragment is not hidden. openInNewContainer opens the section's more URL for the contract in a
 * new activity. It takes the URL from the section descriptor, the conid from the init data, and
 * the symbol and trading ineligibility reasons from the section's record.
 */
package zenralio.impact.contractdetails3.sections.web;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails.ContractDetailsUrlLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.activity.melneno.restapiwebapp.lens.LensCustomActionWebApp;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.impact.contractdetails3.sections.ContractDetailsSection;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.web.WebAppParams;

import control.Record;

import app.android.FullIntents;

import app.contracts2.ConidEx;

public class ContractDetailsWebappSubscription extends LensCustomActionWebApp {

    @Override
    public String loggerName() {
        return "ContractDetailsWebappSubscription";
    }

    public ContractDetailsWebappSubscription(BaseSubscription.SubscriptionKey key, WebAppParams data) {
        super(key, data);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new ContractDetailsUrlLogic(initData, this);
    }

    /** Whether the section's page can be shown: the section has the init data of its page. */
    public boolean canShow() {
        return initData != null;
    }

    @Override
    public boolean useFreshData() { // fresh data only for visible fragments
        // Both conditions must hold: the base must allow fresh data, and activity callbacks must
        // exist with a fragment that is not hidden. Without callbacks the result is false.
        if(!super.useFreshData())
            return false;
        BaseActivityCallbacks activityCallbacks = activityCallbacks();
        return (activityCallbacks != null) ? !activityCallbacks.getFragment().isHidden() : false;
    }

    public void openInNewContainer(String title) {
        BaseActivityCallbacks ac = activityCallbacks();
        Activity activity;
        // Does nothing unless the callbacks exist, the activity is available and the callbacks are
        // a contract details section. A missing descriptor or missing init data is logged and
        // stops the call.
        if(ac != null && (activity = ac.getActivityIfSafe()) != null && ac instanceof ContractDetailsSection) {
            SectionDescriptor desc = ((ContractDetailsSection)ac).sectionData();
            if(desc == null) {
                logger().err(".openMoreUrl can't open new container for webapp. Descriptor is null");
                return;
            }
            if(initData == null) {
                logger().err(".openMoreUrl can't open new container for webapp. Init data is null");
                return;
            }
            // The conid is parsed from the init data's conid string, and the log line prints the
            // URL with it.
            Integer conid = new ConidEx(initData.conidString()).conid();
            String url = desc.moreUrl();
            Record secRec = ((ContractDetailsSection)ac).record();
            Object[] dataArr = new Object[]{url, conid};
            logger().log(String.format(".openMoreUrl %s (%s)", dataArr));
            String logic = "CD";
            String[] tradingKeys = null;
            String symbol = null;
            // Without a record, the symbol and trading keys are passed as null.
            if(secRec!= null) {
                symbol = secRec.symbol();
                tradingKeys = secRec.getTradingIneligibilityReasons();
            }
            // A null intent is logged instead of starting anything. A started activity reports its
            // result under WEBAPP_REQUEST_CODE.
            Intent nextActivityIntent = FullIntents.instance().createIntent(activity, url, conid, symbol, tradingKeys, title, logic, null);
            if(nextActivityIntent != null)
                activity.startActivityForResult(nextActivityIntent, ResultCodes.WEBAPP_REQUEST_CODE);
            else logger().err(".openMoreUrl can't open new container for webapp. FUNDAMENTALS webapp descriptor is missing.");
        }
    }
}
