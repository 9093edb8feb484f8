/*
 * Implemented by the FYI settings fragment: FyiSettingsSubscriptionLogic finds it as the holder's
 * current fragment and, on the UI thread, passes it loaded settings and gcm availability changes.
 * The fragment in turn supplies its activity, a way to register for activity results, its settings
 * provider, view lookup, and scrolling to a setting code.
 */
package zenralio.shared.fyi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import zenralio.shared.gcm.GcmAvailability;

public interface FyiHost extends FyiDisclaimerFragment.Callback{
    void onFyiSettings(FyiSettingsSubscriptionLogic.FyiConfigurationData config);

    Activity activity();

    ActivityResultLauncher<Intent> registerForActivityResult(ActivityResultCallback<ActivityResult> result);

    void gcmAvailabilityUpdated(GcmAvailability availability);

    FyiSettingsProvider fyiSubscription();

    String settingCodeForScroll();

    void scrollTo(int offset, @Nullable Runnable callbackWhenFinished);

    View findViewById(int resId);

    <T extends View> T requireViewById(int resId);
}
