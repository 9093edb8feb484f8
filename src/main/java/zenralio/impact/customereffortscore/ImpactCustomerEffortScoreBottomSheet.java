/*
 * Customer-effort-score bottom sheet whose only change to the base sheet is supplying the Impact
 * configuration header layout.
 */
package zenralio.impact.customereffortscore;

import zenralio.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet;
import zenralio.app.R;

public final class ImpactCustomerEffortScoreBottomSheet extends BaseCustomerEffortScoreBottomSheet {
    @Override
    public int headerLayoutResource() {
        return R.layout.impact_ces_configuration_bottom_sheet_header;
    }
}
