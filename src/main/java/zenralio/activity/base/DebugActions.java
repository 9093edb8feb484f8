/*
 * Supplies hotkey actions for internal testing: two toggle a response stub held in FeatureFlags
 * and toast its new state, and three reset persisted flags or counters so a banner or bottom sheet
 * can show again, each confirmed by a short toast. Each action field only delegates to the
 * matching static method, so the same behaviour can also be called directly with an activity.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import zenralio.shared.persistent.PersistentSettings;

import control.FeatureFlags;

import utils.CqeResponseStub;

/** Private hotkey actions. */
public abstract class DebugActions {

    /**
     * The toast shows whatever the primary stub's toString gives after toggling.
     */
    public static PrivateHotkeys.ActivityAction togglePrimaryStubAction = new PrivateHotkeys.ActivityAction() {
        @Override
        public void perform(Activity activity) {
            showFirstResetToast(activity);
        }
    };

    public static PrivateHotkeys.ActivityAction toggleSecondaryStubAction = new PrivateHotkeys.ActivityAction() {
        @Override
        public void perform(Activity activity) {
            showSecondResetToast(activity);
        }
    };
    public static PrivateHotkeys.ActivityAction resetTradeAdvAction = new PrivateHotkeys.ActivityAction() {
        @Override
        public void perform(Activity activity) {
            resetTradeAdvBanner(activity);
        }
    };

    public static PrivateHotkeys.ActivityAction resetPostTradeAction = new PrivateHotkeys.ActivityAction() {
        @Override
        public void perform(Activity activity) {
            resetPostTradeSheet(activity);
        }
    };

    public static PrivateHotkeys.ActivityAction resetImpactTradeAction = new PrivateHotkeys.ActivityAction() {
        @Override
        public void perform(Activity activity) {
            resetImpactTradeSheet(activity);
        }
    };

    public static void showSecondResetToast(Activity activity) {
        // The stub is held in a static FeatureFlags field, so the toggle applies to the whole app,
        // not only to this activity.
        CqeResponseStub stub = FeatureFlags.secondaryResponseStub;
        stub.toggle();
        Toast.makeText(activity, stub.toString(), Toast.LENGTH_SHORT).show();
    }

    public static void resetTradeAdvBanner(Activity activity) {
        // Writes straight to the shared PersistentSettings instance; the activity is used only to
        // show the toast.
        PersistentSettings.instance.setMtaTradeBannerCount(0);
        Toast.makeText(activity, "Push trade adv banner for MTA screen is reset", Toast.LENGTH_SHORT).show();
    }

    public static void resetPostTradeSheet(Activity activity) {
        PersistentSettings.instance.setPostTradeSheetShown(false);
        Toast.makeText(activity, "Push trade bottom sheet on Post Trade screen is reset", Toast.LENGTH_SHORT).show();
    }

    public static void resetImpactTradeSheet(Activity activity) {
        PersistentSettings.instance.setImpactTradesSheetShown(false);
        Toast.makeText(activity, "Push trade bottom sheet on Impact/GT Trades screen is reset", Toast.LENGTH_SHORT).show();
    }

    public static void showFirstResetToast(Activity activity) {
        CqeResponseStub stub = FeatureFlags.primaryResponseStub;
        stub.toggle();
        Toast.makeText(activity, stub.toString(), Toast.LENGTH_SHORT).show();
    }
}
