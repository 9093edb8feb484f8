/*
 * Hosts the bond contract description inside a badge view holder: the constructor hands view setup
 * to the parent, then makes sure one description fragment sits in the bond_description container,
 * and inflateBadge hides the badge as soon as the parent has inflated it.
 */
package zenralio.activity.orders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails4.ContractDetails4LightDescriptor;
import zenralio.app.R;
import zenralio.shared.ui.BadgeViewHolder;

public class BondDescriptionPanel extends BadgeViewHolder {

    public BondDescriptionPanel(@NonNull FragmentManager fragmentManager,
                                @NonNull ContractDetailsData contractDetailsData,
                                @NonNull View containerView,
                                int viewResId,
                                int bioButton,
                                @Nullable String bioName,
                                boolean enabledBio) {
        super(containerView, viewResId, bioButton, bioName, enabledBio);

        ContractDetails4LightDescriptor descriptor = ContractDetails4LightDescriptor.BOND;
        // The fragment is looked up by its fixed tag first, so one the manager already holds, such
        // as one restored with the host, is reused instead of a second copy being added to the
        // same container.
        Fragment f = fragmentManager.findFragmentByTag("OrderEdit.bond_description_fragment");

        if (f == null) {
            f = descriptor.createFragment(contractDetailsData);

            fragmentManager.beginTransaction()
                    .add(R.id.bond_description, f, "OrderEdit.bond_description_fragment")
                    .commit();
        }
    }

    @Override
    public void inflateBadge() {
        super.inflateBadge();
        // Runs after the parent's inflation so the badge view exists when it is hidden.
        hideBadge();
    }
}
