/*
 * Hosts the order-entry ticket: it creates an ImpactOrderEditFragment from its intent extras and
 * reaches the order subscription only through that fragment. Size changes, back presses and new
 * intents are passed to the fragment. The activity also supplies the feedback icon and tints the
 * theme for sell orders. After a recreation, onCreateGuarded rebinds the restored fragment to the
 * subscription so the controller's callbacks reach the live fragment.
 */
package zenralio.impact.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.orders.BaseOrderEditActivity;
import zenralio.app.R;
import zenralio.shared.activity.orders.OrderSizeListener;
import zenralio.shared.activity.orders.oe2.Oe2EditorBottomSheetDialog;
import zenralio.shared.util.AppContextUtil;

import control.FeatureFlags;

import java.util.Collections;
import java.util.List;

import zenralio.activity.base.BaseActivity.FeedbackLogic;

public class ImpactOrderEditActivity extends BaseOrderEditActivity<ImpactOrderSubscription, ImpactOrderEditFragment>
        implements OrderSizeListener {

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public void onCreateGuarded(Bundle saved) {
        // Set before super.onCreateGuarded so the base creation already sees the coordinator
        // container and fullscreen mode.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        setFeatureFullscreen();
        super.onCreateGuarded(saved);
        // Only on recreation: the subscription is read from the restored fragment, and setFragment
        // wraps that fragment in a new delegate so controller updates land on it.
        if (saved != null) {
            final ImpactOrderSubscription sub = getSubscription();
            final ImpactOrderEditFragment frag = fragment();
            if (sub != null && frag != null) {
                sub.setFragment(frag);
            }
        }
        // The keyboard starts hidden, and the window resizes rather than pans when the keyboard
        // does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public void onNewIntentGuarded(Intent incomingIntent) {
        super.onNewIntentGuarded(incomingIntent);
        final ImpactOrderEditFragment frag = fragment();
        if (frag != null) {
            // The existing fragment is reused, not recreated, and takes the new intent's extras as
            // its arguments.
            frag.setArguments(incomingIntent.getExtras());
        }
    }

    @Override
    public String screenNameForFeedback() {
        return "Order Entry";
    }

    @Override
    public FeedbackLogic createFeedbackLogic() {
        return new FeedbackLogic(this){
            @Override
            public List<View> getFeedbackViews() {
                final View view = ImpactOrderEditActivity.this.findViewById(R.id.impact_feedback_icon);
                // Returns an empty list when the current title layout has no feedback icon.
                return view != null ? Collections.singletonList(view) : Collections.emptyList();
            }
        };
    }

    @Override
    public int listId() {
        return -1;
    }

    @Override
    public void childNavigation(boolean includedRoot) {
    }

    @Override
    public boolean allowShowNavMenu() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in two stages: an open OE2 editor sheet is dismissed first; otherwise
        // the fragment navigates away. In both cases the key is consumed and does not reach the
        // base activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && BaseActivity.isKeyDownAllowed(keyCode, this, this, navigationDrawer())) {
            if (Oe2EditorBottomSheetDialog.dismissEditor(this)) {
                return true;
            }
            final ImpactOrderEditFragment fragment = fragment();
            fragment.navigateAway();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setOrderSize(double size) {
        final ImpactOrderEditFragment fragment = fragment();
        if (fragment != null) {
            fragment.setOrderSize(size);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment decides first; the default back behaviour runs only when it returns false.
        if (!fragment().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public ImpactOrderEditFragment createFragment() {
        final ImpactOrderEditFragment frag = new ImpactOrderEditFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    @Override
    public void invokeFullSearch(String prefix) {
    }

    @Override
    public ImpactOrderSubscription getSubscription() {
        return fragment().getSubscription();
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
        if (FeatureFlags.isOrderEntryEnabled() && !FeatureFlags.isLegacyLayout()) {
            // The side defaults to 'B' when the extra is missing, so only an explicit 'S' applies
            // the sell overlay. The dark or light variant follows AppContextUtil.isDarkMode, and
            // it applies only when order entry is enabled and the legacy layout is off. Passing
            // true to applyStyle lets the overlay's values replace those already in the theme.
            final char side = getIntent().getCharExtra("zenralio.act.contractdetails.orderSide", 'B');
            if (side == 'S') {
                final boolean isDarkMode = AppContextUtil.isDarkMode(this);
                getTheme().applyStyle(isDarkMode ? R.style.ThemeOverlay_Impact_SellThemeOverlay_Dark : R.style.ThemeOverlay_Impact_SellThemeOverlay_Light, true);
            }
        }
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.impact_order_entry_title_source;
    }
}
