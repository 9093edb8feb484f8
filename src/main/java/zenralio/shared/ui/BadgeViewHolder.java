/*
 * Holds a badge count that is inflated on demand inside a holder's root view. inflateBadge swaps a
 * view stub for the badge layout and keeps its count text; showCount and hideBadge then show or
 * hide that text. Before inflation both of them do nothing.
 */
package zenralio.shared.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

public class BadgeViewHolder extends BadgeHolderBase {

    /**
     * Stays null until inflateBadge finds the stub, which is why every badge method checks it
     * first.
     */
    public TextView badgeView;

    public BadgeViewHolder(View itemView, int dataAlphaDisabled, int dataAlphaEnabled, String fontFamily, boolean fontChange) {
        super(itemView, dataAlphaDisabled, dataAlphaEnabled, fontFamily, fontChange);
    }

    public void showCount(int count) {
        if(badgeView != null) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(Integer.toString(count));
        }
    }

    /** Shows or hides the whole section. */
    public void setShown(boolean shown) {
        getRootView().setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void hideBadge() {
        if(badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void inflateBadge() {
        ViewStub badgeStub = getRootView().findViewById(ViewIds.badge_stub);
        // ViewStub.inflate takes the stub out of the hierarchy, so a second call no longer finds
        // it and skips inflating again.
        if (badgeStub != null) {
            badgeStub.setLayoutResource(LayoutIds.badge_layout);
            View inflatedView = badgeStub.inflate();
            badgeView = inflatedView.findViewById(ViewIds.badge_count);
        }
    }
}
