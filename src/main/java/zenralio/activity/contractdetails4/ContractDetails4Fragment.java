package zenralio.activity.contractdetails4;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails.ContractDetailsSubscriptionManager;
import zenralio.shared.activity.base.BaseSubscription;

import control.MktDataChangesSet;
import control.Record;

/**
 * A section (or a tab of sections) of the contract details screen: it shows the contract's record
 * and is told of each change of it.
 */
public interface ContractDetails4Fragment extends BaseActivityCallbacks {

    /**
     * The record changed (changes is null for the current state). Runs on the UI thread. Sections
     * that show no field of the record (web-app sections) ignore it.
     */
    default void updateFromRecordUi(Record record, MktDataChangesSet changes) {
    }

    /** The contract's details arrived or changed. */
    default void updateContractDetails(Record record) {
        updateFromRecordUi(record, null);
    }

    /** Back was pressed while the section is shown; true when the section used it. */
    default boolean onBackPressed() {
        return false;
    }

    /** The details screen that hosts this section, or null when the host is no details screen. */
    default ContractDetailsSubscriptionManager subscriptionManager() {
        Activity activity = getActivity();
        return activity instanceof ContractDetailsSubscriptionManager ? (ContractDetailsSubscriptionManager) activity : null;
    }

    /** The contract details sections among the fragments of the manager that pass the filter. */
    static List<ContractDetails4Fragment> findFragments(FragmentManager manager, Predicate<Fragment> filter) {
        List<ContractDetails4Fragment> result = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ContractDetails4Fragment && filter.test(fragment)) {
                result.add((ContractDetails4Fragment) fragment);
            }
        }
        return result;
    }
}
