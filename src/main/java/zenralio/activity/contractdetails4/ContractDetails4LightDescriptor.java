package zenralio.activity.contractdetails4;

import androidx.fragment.app.Fragment;

import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails4.section.BondDescriptionFragment;

/**
 * The light contract details sections that other screens embed on their own (without the contract
 * details screen around them).
 */
public enum ContractDetails4LightDescriptor {
    /** A bond's description, as the order ticket shows it. */
    BOND;

    /** The section's fragment for the contract. */
    public Fragment createFragment(ContractDetailsData data) {
        return BondDescriptionFragment.newInstance(data.record());
    }
}
