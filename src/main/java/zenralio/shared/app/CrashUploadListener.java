package zenralio.shared.app;

import android.app.Activity;
import android.view.View;

import zenralio.shared.log.Uploader;
import zenralio.shared.persistent.PersistentSettings;

import messages.CrashHandler;

import app.resources.ids.StringIds;

import app.resources.AndroidResources;

import app.android.DialogHelper;

/**
 * On a crash, when sending crash logs is enabled, it calls Uploader.uploadWithDescription with the current activity
 * and crash message. The call is posted 200 ms later on the decor view, and skipped when there is
 * no activity or decor view.
 */
public class CrashUploadListener implements CrashHandler.Listener {
    @Override
    public void onCrash() {
        if (PersistentSettings.SEND_CRASH_LOGS.isEnabled()) {
            final Activity activity = DialogHelper.getActivity();
            if (activity != null) {
                View decorView = activity.getWindow().getDecorView();
                if (decorView != null) {
                    decorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Uploader.uploadWithDescription(activity, true, AndroidResources.getString(StringIds.crash_report_message), Uploader.LogType.CRASH);
                        }
                    }, 200);
                }
            }
        }
    }

}
