/*
 * Hosts a single web-driven fragment and routes back presses, nav-menu clicks and new intents to
 * it. When the fragment does not consume an event, the activity finishes itself. Finishing depends
 * on whether the activity is the navigation root: a root hands the exit to the nav menu
 * controller. Any other activity sets an OK result when a result intent exists, then finishes.
 * Subclasses supply the fragment and the root flag, and may override the hooks for the result
 * intent, container type and watermark.
 */
package zenralio.activity.melneno;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.AndroidResources;

import zenralio.activity.base.BackPressHandler;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.NavigationRootAware;
import zenralio.activity.navmenu.NavMenuController;
import zenralio.app.R;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.ui.table.AdjustableTextView;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import utils.OptionalValue;

public abstract class WebDrivenFragmentActivity<U extends WebDrivenFragment> extends BaseSingleFragmentActivity<U> implements BackPressHandler, NavigationRootAware {

    /** Returns whether the NavDrawer menu can be shown. */
    @Override
    public boolean allowShowNavMenu() {
        // Both the base class and the app config must allow the menu; if either one refuses, the
        // menu is not shown.
        return super.allowShowNavMenu() && AppConfig.instance().isNavMenuEnabled();
    }


    @Override
    public OptionalValue backPressAction() {
        final WebDrivenFragment fragment = (WebDrivenFragment) fragment();
        // With no fragment attached, an empty value is returned, so no back-press action is
        // offered.
        return fragment != null ? fragment.backPressAction() : OptionalValue.empty();
    }

    @Override
    public abstract U createFragment();

    @Override
    public void finishWebAppActivity() {
        // A navigation root has no previous screen to finish back to, so the exit is delegated to
        // the nav menu controller with this activity's drawer.
        if (isNavigationRoot()) {
            NavMenuController.handleExit(this, navigationDrawer());
        } else {
            final Intent intent = finishWebAppIntent();
            // When a subclass returns null from finishWebAppIntent, the activity finishes without
            // setting any result here.
            if (intent != null) {
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * This is a hook for subclasses; the default null means finishing sets no result.
     */
    public Intent finishWebAppIntent() {
        return null;
    }

    @Override
    public abstract boolean isNavigationRoot();

    @Override
    public int layout() {
        return R.layout.single_fragment_watermark;
    }

    @Override
    public void onBackPressed() {
        final WebDrivenFragment fragment = (WebDrivenFragment) fragment();
        // The fragment returns false when it did not consume the press, and only then does the
        // activity finish. With no fragment attached, the press is ignored entirely.
        if (fragment != null && !fragment.onBackPressed()) {
            finishWebAppActivity();
        }
    }

    @Override
    public void onConfigurationChangeGuarded(Configuration newConfig) {
        super.onConfigurationChangeGuarded(newConfig);

        // re-apply toolbar height and title size for the new configuration
        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            // Both height and title size are read again from dimension resources, so they take the
            // values for the new configuration.
            toolbar.getLayoutParams().height = AndroidResources.getDimensionPixels(R.dimen.abc_action_bar_default_height_material);
            final View titleView = toolbar.getTitleView();
            // Only an AdjustableTextView title gets the new text size; any other title view keeps
            // its current size.
            if (titleView instanceof AdjustableTextView) {
                ((AdjustableTextView) titleView).textSize(AndroidResources.getDimensionPixels(R.dimen.window_title_text_size_toolbar));
            }
        }
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The container type is set before the base creation runs, so that creation already sees
        // the type chosen by rootContainerType.
        setRootContainerType(rootContainerType());
        super.onCreateGuarded(savedInstanceState);
        // The watermark text is filled only after the base creation and only when a subclass
        // enables it, since the default returns false.
        if (showSimulatedTradingWaterMark()) {
            final TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
            BaseUIUtil.setCompanyName(watermarkText);
        }
    }

    @Override
    public final void onNavMenuClick(View view) {
        final WebDrivenFragment fragment = (WebDrivenFragment) fragment();
        if (fragment != null) {
            // The result has three states: null means nothing happens, false passes the click to
            // the base handler, and true finishes the web app.
            final Boolean handled = fragment.onNavMenuClick(view);
            if (handled != null) {
                if (!handled) {
                    super.onNavMenuClick(view);
                } else {
                    finishWebAppActivity();
                }
            }
        }
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        // Base processing runs first, then the new intent is forwarded to the fragment if one is
        // attached.
        super.onNewIntentGuarded(intent);
        final WebDrivenFragment fragment = (WebDrivenFragment) fragment();
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    /**
     * This is the default container type; subclasses may override it, and it is read once at the
     * start of onCreateGuarded.
     */
    public BaseActivity.ContainerType rootContainerType() {
        return BaseActivity.ContainerType.COORDINATOR_LAYOUT;
    }

    public boolean showSimulatedTradingWaterMark() {
        return false;
    }

    @Override
    public boolean subscribeOnResumeEvent() {
        return false;
    }

    @Override public boolean supportsTheming() {
        return true;
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

}
