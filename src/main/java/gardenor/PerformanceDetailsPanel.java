package gardenor;

import android.view.View;

import zenralio.shared.ui.BadgeHolderBase;

/** The order ticket's collapsible "performance details" section: a header over the performance web app. */
public class PerformanceDetailsPanel extends BadgeHolderBase {

    public PerformanceDetailsPanel(View rootView, int contentId, int containerId, String title, boolean expanded) {
        super(rootView, contentId, containerId, title, expanded);
    }

    @Override
    public void inflateBadge() {
    }
}
