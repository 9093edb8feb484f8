package app.sso;

import androidx.fragment.app.FragmentManager;

import zenralio.impact.customereffortscore.ImpactCustomerEffortScoreBottomSheet;

/**
 * Shows the customer-effort survey sheet after the user navigated to a new root page. The sheet
 * is offered once per app run, and never over a saved state or over a sheet already shown.
 */
public final class CqeSheetHelper {
    public static final CqeSheetHelper INSTANCE = new CqeSheetHelper();

    public static final String TAG = "navigation_ces_sheet";

    private boolean m_shown;

    private CqeSheetHelper() {
    }

    public void show(FragmentManager fragmentManager) {
        if (m_shown || fragmentManager == null || fragmentManager.isStateSaved()
                || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        m_shown = true;
        new ImpactCustomerEffortScoreBottomSheet().show(fragmentManager, TAG);
    }
}
