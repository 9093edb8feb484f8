/*
 * Web app subscription for contract details sections whose URL logic leaves the account out.
 * createUrlLogic returns ContractDetailsUnsupportedUrlLogic, which gives a fixed account parameter
 * and asks for the account to be ignored; everything else is inherited from
 * ContractDetailsWebappSubscription.
 */
package zenralio.impact.contractdetails3.sections.web;

import account.Account;

import zenralio.activity.contractdetails.ContractDetailsUrlLogic;
import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

public class ContractDetailsDefaultSubscription extends ContractDetailsWebappSubscription {

    public ContractDetailsDefaultSubscription(BaseSubscription.SubscriptionKey key, WebAppParams data) {
        super(key, data);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new ContractDetailsUnsupportedUrlLogic(initData, this);
    }

    public static class ContractDetailsUnsupportedUrlLogic extends ContractDetailsUrlLogic {

        public ContractDetailsUnsupportedUrlLogic(WebAppParams initData, WebDrivenHost webDrivenHost) {
            super(initData, webDrivenHost);
        }

        /**
         * Returns the same fixed string for every account, null included, since the argument is
         * never read.
         */
        @Override
        public String accountParam(Account account) { return "unsupported"; }

        @Override
        public boolean ignoreAccount() { return true; }
    }
}
