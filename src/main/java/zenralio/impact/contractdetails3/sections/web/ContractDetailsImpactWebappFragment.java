/*
 * Generic contract details web app section built on ContractDetailsDefaultSubscription, whose URL
 * logic ignores the account. On an account change it resubscribes the existing subscription, or
 * logs an error when none was created.
 */
package zenralio.impact.contractdetails3.sections.web;

import account.Account;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

public class ContractDetailsImpactWebappFragment extends ContractDetailsWebappFragment<ContractDetailsDefaultSubscription> {
    @Override
    public ContractDetailsDefaultSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams data) {
        return new ContractDetailsDefaultSubscription(key, data);
    }

    @Override
    public String loggerName() {
        return "ContractDetailsImpactWebappFragment";
    }

    @Override
    public void onAccountChanged(Account updatedAccount) {
        ContractDetailsDefaultSubscription subscription = getSubscription();
        if(subscription != null){
            subscription.resubscribe();
        } else {
            logger().err(".onAccountChanged can't resubscribe. Subscription was not found");
        }
    }
}
