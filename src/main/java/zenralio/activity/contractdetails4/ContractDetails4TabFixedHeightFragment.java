/*
 * A tab variant that inflates the match-parent tab layout in place of the default one and draws no
 * dividers between its sections.
 */
package zenralio.activity.contractdetails4;

import zenralio.app.R;

public final class ContractDetails4TabFixedHeightFragment extends ContractDetails4TabFragment {
    @Override public String loggerName() {
        return "ContractDetails4TabFixedHeightFragment";
    }

    @Override public int getLayout() {
        return R.layout.contract_details_4_tab_match_parent;
    }

    @Override public boolean showDividers() {
        return false;
    }
}
