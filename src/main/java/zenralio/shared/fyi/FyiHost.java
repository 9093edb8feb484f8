package zenralio.shared.fyi;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import zenralio.shared.gcm.GcmAvailability;

/**
 * getFyiFragment finds this as the current fragment. onFyiSettings and gcmAvailabilityUpdated are
 * called on the UI thread.
 */
public interface FyiHost extends FyiDisclaimerFragment.Callback{
    void onFyiSettings(FyiSettingsSubscriptionLogic.FyiConfigurationData config);

    Activity activity();

    ActivityResultLauncher registerForActivityResult(ActivityResultCallback result);

    void gcmAvailabilityUpdated(GcmAvailability availability);

    FyiSettingsProvider fyiSubscription();

    String settingCodeForScroll();

    void scrollTo(int offset, @Nullable Runnable callbackWhenFinished);

    View findViewById(int resId);

    View requireViewById(int resId);
}
