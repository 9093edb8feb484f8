/*
 * Hooks a base activity or fragment implements to plug into shared activity behaviour. Most have
 * defaults: global search, the three-dot menu and privacy mode in the account chooser default to
 * on, toolbar notifications follow the feature setting, telemetry is off, and dialog, state and
 * persistence hooks return null or do nothing. Implementers must supply dialog preparation,
 * activity and view lookup, the subscription, the fragment and the reaction to storage permission
 * changes.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.bulletin.BulletinsMessageHandler;
import zenralio.shared.ui.TwsToolbar;

import control.AppConfig;

import telemetry.TelemetryAppComponent;

public interface BaseActivityCallbacks extends FeedbackAware {

    default TwsToolbar.NavDefaultDrawable navigationType(TwsToolbar toolbar) {
        return null;
    }

    boolean onPrepareDialog(int id, Dialog dialog, Bundle args);

    Activity getActivity();

    Activity getActivityIfSafe();

    View findViewById(int id);

    BaseSubscription getSubscription();

    Fragment getFragment();

    default boolean reconfigureIfNeeded(FragmentActivity activity, Bundle savedInstanceState) {
        return true;
    }

    default boolean onBulletinsUpdated(BulletinsMessageHandler handler){
        return false;
    }

    default void onResultCancel(){

    }

    void storagePermissionsChanged(boolean shouldBlock);

    default boolean accountChooserRespectPrivacyMode() {
        return true;
    }

    default void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    }

    default boolean allowNotificationsOnToolbar() {
        return AppConfig.getInstance().featureSettings().notificationsOnToolbarAllowed();
    }

    default Dialog onCreateDialog(int id, Bundle args, Activity actv) {
        return null;
    }

    default void attachAsDelegateToParent(BaseSubscription subImpl) {
    }

    default String extraDataForPersistent() {
        return null;
    }

    default Bundle savedInstanceState() {
        return null;
    }

    default boolean notifiesTelemetry() {
        return false;
    }

    default TelemetryAppComponent getTelemetryAppComponent(){
        // The default is TelemetryAppComponent.Empty rather than null, so callers get a usable
        // object.
        return TelemetryAppComponent.Empty;
    }
    default void beforeThreeDotMenuAction() {
    }
    default boolean allowGlobalSearch(){
        return true;
    }

    default boolean allowThreeDotMenu(){
        return true;
    }
}
