/*
 * Shows a calendar web app section on the contract details screen. Its nested subscription type
 * builds the URL through BaseUrlLogic from the section's init data. newSubscriptionInstance
 * creates that subscription, and an account change resubscribes it, or logs an error when no
 * subscription exists.
 */
package zenralio.impact.contractdetails3.sections.web;

import account.Account;

import zenralio.activity.contractdetails.BaseUrlLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

public class ContractDetailsCalendarFragment extends ContractDetailsWebappFragment<ContractDetailsCalendarFragment.ContractDetailsCalendarSubscription> {

    @Override
    public String loggerName() {
        return "ContractDetailsCalendarFragment";
    }

    @Override
    public ContractDetailsCalendarSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams data) {
        return new ContractDetailsCalendarSubscription(key, data);
    }

    @Override
    public void onAccountChanged(Account updatedAccount) {
        ContractDetailsCalendarFragment.ContractDetailsCalendarSubscription subscription = getSubscription();
        // Null when no subscription has been created for this fragment yet; then nothing is
        // resubscribed and only an error is logged.
        if(subscription != null){
            subscription.resubscribe();
        } else {
            logger().err(".onAccountChanged can't resubscribe. Subscription was not found");
        }
    }

    public static class ContractDetailsCalendarSubscription extends ContractDetailsWebappSubscription {

        public ContractDetailsCalendarSubscription(BaseSubscription.SubscriptionKey key, WebAppParams data) {
            super(key, data);
        }

        @Override
        public String loggerName() {
            return "ContractDetails3CalendarSubscription";
        }

        @Override
        public RestWebAppUrlLogic createUrlLogic() {
            // Uses the subscription's initData with this subscription as the host.
            return new BaseUrlLogic(initData, this);
        }
    }
}
