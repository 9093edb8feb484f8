/*
 * Keeps a toolbar title view, the first child of a container, in step with an app bar's scroll
 * offset. Callers choose the title by order type or by event side. Each choice stores a plain
 * title and a string resource that is formatted with the subtitle. While the bar is expanded the
 * plain title shows with a tappable trailing icon, unless the panel is locked. Once the bar is
 * scrolled, the formatted title shows and the icon and click handling are removed. Every title
 * setter and each new offset ends in refreshTitle.
 */
package zenralio.activity.orders;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;

import com.google.android.material.appbar.AppBarLayout;

import control.EventContractData;

import app.resources.AndroidResources;

import utils.Logger;

public class ToolbarTitleController {
    public String titleText;
    public int titleResId;
    public CharSequence subtitle;

    public TextView titleView = null;

    public final BaseActivity activity;
    public final LinearLayout container;
    public final int iconResId;
    public final boolean isAttached;
    public boolean scrolled;
    public boolean locked;

    public ToolbarTitleController(BaseActivity activity, LinearLayout container, AppBarLayout appBar, String subtitle, @DrawableRes int iconResId, boolean isAttached) {
        this.activity = activity;
        this.container = container;
        // A first child that is not a TextView is logged and leaves titleView null.
        try {
            titleView = (TextView) container.getChildAt(0);
        } catch (Exception ex){
            Logger.error(ex.getMessage());
        }
        this.iconResId = iconResId;
        this.subtitle = subtitle;
        this.isAttached = isAttached;

        appBar.addOnOffsetChangedListener(new OffsetListener());
    }

    public final void updateIcon(boolean updateIntrinsicBounds) {
        if(updateIntrinsicBounds) {
            // The icon is drawn at its intrinsic size and then tinted with the current text color,
            // so it matches the title.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(titleView.getContext(), iconResId), null);
            tintTitle(titleView.getCurrentTextColor());
        } else
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

    }

    public void setTitleForSide(EventContractData.Side side, boolean isClose) {
        if(isClose) {
            titleText = AndroidResources.getString(R.string.CLOSE_POSITION);
            titleResId = R.string.CLOSE_POSITION_SG;
        } else if(side != null) {
            if(side == EventContractData.Side.YES) {
                titleText = AndroidResources.getString(R.string.BUY_YES);
                titleResId = R.string.BUY_YES_SG;
            } else {
                titleText = AndroidResources.getString(R.string.BUY_NO);
                titleResId = R.string.BUY_NO_SG;
            }
        }

        refreshTitle();
    }

    /**
     * 'B' and 'S' pick buy or sell titles, using the attach variants when isAttached is true. Any
     * other code shows the order status title.
     */
    public void setTitleForType(char type) {
        switch (type) {
            case 'B':
                if (isAttached) {
                    titleText = AndroidResources.getString(R.string.ATTACH_OCA_BUY_ORDER);
                    titleResId = R.string.ATTACH_OCA_BUY;
                } else {
                    titleText = AndroidResources.getString(R.string.BUY_ORDER);
                    titleResId = R.string.BUY_SG;
                }
                break;
            case 'S':
                if (isAttached) {
                    titleText = AndroidResources.getString(R.string.ATTACH_OCA_SELL_ORDER);
                    titleResId = R.string.ATTACH_OCA_SELL;
                } else {
                    titleText = AndroidResources.getString(R.string.SELL_ORDER);
                    titleResId = R.string.SELL_SG;
                }

                break;
            default:
                titleText = AndroidResources.getString(R.string.ORDER_STATUS);
                titleResId = R.string.ORDER_STATUS_OF_SG;
        }

        refreshTitle();
    }

    public void tintTitle(@ColorInt int tint) {
        titleView.setTextColor(tint);

        for (Drawable drawable : titleView.getCompoundDrawables()) {
            if(drawable != null) {
                drawable.setTint(tint);
            }
        }
    }

    public final void setTitleText(String title, int instanceCount, boolean visible) {
        if (visible) {
            // When the instance counter is on, the count replaces the title, for example "instance
            // cnt: 3".
            titleView.setText("instance cnt: " + instanceCount);
        } else {
            titleView.setText(title);
        }
    }

    public boolean isScrolled() {
        return scrolled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void lockPanel() {
        locked = true;

        container.setClickable(false);
        updateIcon(false);
    }

    public void unlockPanel() {
        locked = false;

        // While scrolled, the icon and click handling stay off. The next refresh at zero offset
        // restores them.
        if(!isScrolled()) {
            container.setClickable(true);
            updateIcon(true);
        }
    }

    public final void refreshTitle() {
        // A nonzero static flag turns on count display. The count comes from the activity and
        // falls back to 0.
        boolean visible = BaseActivity.s_instancesCountInHeader != 0;
        int count = visible ? Logger.valueOrDefault(activity.getInstancesCount(), 0) : 0;

        if(isScrolled()) {
            // The resource is formatted with the subtitle plus a space; for example, subtitle
            // "XYZ" formats titleResId with "XYZ ".
            setTitleText(AndroidResources.getFormattedString(titleResId, subtitle + " "), count, visible);
            updateIcon(false);
            container.setClickable(false);
        } else {
            setTitleText(titleText, count, visible);

            if(!isLocked()) {
                updateIcon(true);
                container.setClickable(true);
            }
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public class OffsetListener implements AppBarLayout.OnOffsetChangedListener {
        /**
         * Starts at -1 so that a first reported offset of 0, a fully expanded bar, still triggers
         * a refresh.
         */
        public int lastOffset = -1;

        public OffsetListener() {}

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if(verticalOffset != lastOffset) {
                lastOffset = verticalOffset;

                // Any nonzero offset counts as scrolled. Only an offset of exactly 0 counts as
                // expanded.
                scrolled = verticalOffset != 0;
                refreshTitle();
            }
        }
    }
}
