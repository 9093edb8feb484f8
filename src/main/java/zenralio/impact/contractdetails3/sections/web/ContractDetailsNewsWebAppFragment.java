/*
 * News section fragment of the contract details screen. It always creates a
 * ContractDetailsNewsSubscription, using empty WebAppParams when none are given, and requests only
 * the news market data column. canBeVisible hides the section until a record of known security
 * type arrives. updateUiFromRecord stores the record and gives the subscription a conid once, and
 * account changes resubscribe it.
 */
package zenralio.impact.contractdetails3.sections.web;

import account.Account;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import control.Record;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import strings.StringUtils;

public class ContractDetailsNewsWebAppFragment extends ContractDetailsWebappFragment<ContractDetailsNewsSubscription> {

    /**
     * Shared flag set holding only the NEWS column, returned by every instance.
     */
    private static final IntFlags MKT_FLAGS = new IntFlags(ColumnIds.NEWS);

    @Override
    public String loggerName() {
        return "ContractDetailsNewsWebAppFragment";
    }

    @Override
    public ContractDetailsNewsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams webAppParams) {
        return new ContractDetailsNewsSubscription( key,
                                                    (webAppParams != null) ? webAppParams : new WebAppParams());
    }

    @Override
    public boolean canBeVisible() {
        Record record = record();
        if(record == null) return false;
        SecurityType securityType = SecurityType.fromCode(record.getSecType());
        if(securityType == SecurityType.UNKNOWN)
            return false;
        // Example: a listed or BAG record whose getPriceStringOrDefault is empty returns false. A
        // known type that is neither listed nor BAG returns true whatever that string holds.
        if((securityType.isListed() || securityType == SecurityType.BAG) &&
                !StringUtils.isNotEmpty(record.getPriceStringOrDefault())) return false;
        return true;
    }

    @Override
    public void onAccountChanged(Account updatedAccount) {
        ContractDetailsNewsSubscription subscription = getSubscription();
        if(subscription == null) {
            logger().err(".onAccountChanged webapp will not reloaded. Subscription was not found");
            return;
        }
        subscription.resubscribe();
    }

    @Override
    public IntFlags mktDataFlags() {
        return MKT_FLAGS;
    }

    @Override
    public void updateUiFromRecord(Record record) {
        super.updateUiFromRecord(record);
        ContractDetailsNewsSubscription subscription = getOrCreateSubscription();
        String conid = record.getPriceStringOrDefault();
        // Set only while the subscription has no conid yet, so later records never replace the
        // first non-empty value.
        if(subscription.getConId() == null && StringUtils.isNotEmpty(conid)) {
            subscription.setConId(new ConidEx(conid).conid());
        }
    }
}
