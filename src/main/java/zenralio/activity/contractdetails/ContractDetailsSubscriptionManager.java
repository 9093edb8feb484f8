package zenralio.activity.contractdetails;

import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The host of the contract details sections (the details activity): it knows the contract shown
 * and keeps the subscription of each section, so that one section can reach another's.
 */
public interface ContractDetailsSubscriptionManager {

    ContractDetailsData contractDetailsData();

    void registerSubscription(BaseSubscription subscription, ContractDetails4SectionDescriptor section);

    BaseSubscription locateSubscription(ContractDetails4SectionDescriptor section);

    /** The user's choice of shown and hidden sections (see ContractDetails4TabDescriptor). */
    java.util.Map sectionConfig();
}
