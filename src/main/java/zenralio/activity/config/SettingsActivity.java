package zenralio.activity.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.fyi.FyiSettingsFragment;
import zenralio.impact.fyi.ImpactFyiSettingsFragment;
import zenralio.impact.setting.ImpactAdvancedSettingFragment;
import zenralio.impact.setting.ImpactMainSettingsFragment;
import zenralio.shared.activity.config.SettingScreen;

/**
 * The settings screen, opened on one of its screens (EXTRA_SCREEN) and, within it, on a sub
 * screen (the EXTRA_SUB_SCREEN bundle, e.g. the notification type whose settings to show).
 * Its pages are the settings fragments of the screens (pageClass); a screen without a page in
 * the app shows an empty screen.
 */
public class SettingsActivity extends BaseSingleFragmentActivity<Fragment> {
    public static final String EXTRA_SCREEN = "zenralio.settings.screen";
    public static final String EXTRA_SUB_SCREEN = "zenralio.settings.subscreen";

    /** Opens the settings on a screen and a sub screen of it. */
    public static void startConfigurationActivityWithSubScreen(Activity activity, SettingScreen screen, Bundle subScreen) {
        open(activity, screen, subScreen);
    }

    public static void open(Activity activity, SettingScreen screen) {
        open(activity, screen, null);
    }

    public static void open(Activity activity, SettingScreen screen, Bundle subScreen) {
        if (activity != null) {
            activity.startActivity(createIntent(activity, screen, subScreen));
        }
    }

    public static Intent createIntent(Activity activity, SettingScreen screen, Bundle subScreen) {
        final Intent intent = new Intent(activity, SettingsActivity.class);
        if (screen != null) {
            intent.putExtra(EXTRA_SCREEN, screen.name());
        }
        if (subScreen != null) {
            intent.putExtra(EXTRA_SUB_SCREEN, subScreen);
        }
        return intent;
    }

    /** The screen the settings were opened on; null when none was given. */
    public SettingScreen screen() {
        return getIntent() != null ? SettingScreen.byName(getIntent().getStringExtra(EXTRA_SCREEN)) : null;
    }

    /** The page class of a screen; null when the app has no page for it. */
    public Class<? extends Fragment> pageClass(SettingScreen screen) {
        if (screen == null) {
            return ImpactMainSettingsFragment.class;
        }
        switch (screen) {
            case NOTIFICATION:
                return FyiSettingsFragment.class;
            case IMPACT_NOTIFICATIONS:
                return ImpactFyiSettingsFragment.class;
            case IMPACT_ADVANCED:
                return ImpactAdvancedSettingFragment.class;
            case IMPACT_DISPLAY:
                return zenralio.impact.setting.ImpactDisplaySettingFragment.class;
            case IMPACT_NEWS_LANGUAGE:
                return zenralio.activity.melneno.restapiwebapp.news2.NewsLanguageSettingsFragment.class;
            default:
                return null;
        }
    }

    @Override
    public Fragment createFragment() {
        final Class<? extends Fragment> page = pageClass(screen());
        if (page == null) {
            return null;
        }
        try {
            final Fragment f = page.getDeclaredConstructor().newInstance();
            f.setArguments(getIntent().getBundleExtra(EXTRA_SUB_SCREEN));
            return f;
        } catch (ReflectiveOperationException e) {
            utils.Logger.error("SettingsActivity: can't create " + page + ": " + e, e);
            return null;
        }
    }
}
