package zenralio.activity.orders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import control.EventContractData;
import zenralio.activity.base.BaseActivity;

/**
 * The classic ticket's toolbar title: the order's side ("Buy"/"Sell", or the event side) and the contract; a tap
 * flips the side unless side change is disabled (a placed order, an OCA secondary order).
 */
public class OrderTitleViewManager {

    private final TextView m_sideView;
    private final TextView m_titleView;
    private final ImageView m_icon;
    private final boolean m_fixedSide;
    private boolean m_sideChangeDisabled;

    public OrderTitleViewManager(BaseActivity activity, LinearLayout titleView, AppBarLayout pricePanelHolder, String description,
                                 int sideChangeIcon, boolean ocaSecondaryOrder) {
        m_sideView = new TextView(activity);
        m_titleView = new TextView(activity);
        m_icon = new ImageView(activity);
        m_icon.setImageResource(sideChangeIcon);
        titleView.removeAllViews();
        titleView.addView(m_sideView);
        titleView.addView(m_titleView);
        titleView.addView(m_icon);
        m_titleView.setText(description);
        m_fixedSide = ocaSecondaryOrder;
        updateIcon();
    }

    public void setSide(char side) {
        m_sideView.setText(side == 'B' ? "Buy" : side == 'S' ? "Sell" : "");
    }

    /** The side of an event contract order (YES/NO); closing a position reads "Close". */
    public void setEventSide(EventContractData.Side side, boolean closePosition) {
        m_sideView.setText(closePosition ? "Close " + side.getCodeName() : side.getCodeName());
    }

    public void setTitle(String title) {
        m_titleView.setText(title);
    }

    public void setTint(int color) {
        m_sideView.setTextColor(color);
        m_titleView.setTextColor(color);
        m_icon.setImageTintList(ColorStateList.valueOf(color));
    }

    public void disableSideChange() {
        m_sideChangeDisabled = true;
        updateIcon();
    }

    public void enableSideChange() {
        m_sideChangeDisabled = false;
        updateIcon();
    }

    public boolean isSideChangeDisabled() {
        return m_sideChangeDisabled || m_fixedSide;
    }

    /** The title is being changed (a side flip is shown): taps wait. */
    public boolean isBusy() {
        return m_sideView.isPressed();
    }

    private void updateIcon() {
        m_icon.setVisibility(isSideChangeDisabled() ? View.GONE : View.VISIBLE);
    }
}
