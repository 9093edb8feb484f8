/*
 * Offers a snackbar that asks the user to turn on privacy mode, at most once per activity intent
 * or fragment arguments bundle. showOnActivity and showOnFragment check a "shown" flag kept in
 * that intent or bundle and require PrivacyModeChecker to report true. They then call
 * showSnackbar, which decides whether anything is actually displayed. The flag is written only
 * after a real show. The snackbar's action turns privacy mode on in the stored settings and
 * confirms this with a toast.
 */
package utils

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.persistent.UserPersistentStorage
import zenralio.shared.util.PrivacyModeChecker
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.resources.ids.StringIds
import app.resources.AndroidResources

/**
 * duration is in milliseconds and is applied through setDuration, which overrides the
 * LENGTH_INDEFINITE passed to make, so by default the bar hides after 4000 ms.
 */
class PrivacyModeSnackbar(
        val duration: Int = 4000,
        val message: String = AndroidResources.getString(StringIds.enable_privacy_mode_snackbar_message)
) {
    @JvmOverloads
    fun showOnActivity(activity: Activity, view: View?, callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null): Boolean {
        // The flag lives in the intent's extras, so it lasts as long as that intent does; if there
        // are no extras, it counts as not shown.
        val abc = activity.intent.extras
        if (
                !(
                        abc != null &&
                        abc.getBoolean(PRIVACY_MODE_SNACKBAR_SHOWN, false)
                        ) &&
                PrivacyModeChecker.isPrivacyMode(activity)
        ) {
            val snackbarShown = showSnackbar(view, callback)
            if (snackbarShown) {
                // The flag is set only when the snackbar really appeared, so a call that returned
                // false, for example one with a null view, may try again later.
                activity.intent.putExtra(PRIVACY_MODE_SNACKBAR_SHOWN, true)
            }
            return snackbarShown
        } else {
            return false
        }
    }

    @JvmOverloads
    fun showOnFragment(
            fragment: Fragment,
            view: View?,
            callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null
    ): Boolean {
        // A fragment with no activity returns false without reading or changing its arguments.
        val activity = fragment.activity ?: return false
        val arguments = fragment.arguments

        return if (
                !(
                        arguments ?.getBoolean(PRIVACY_MODE_SNACKBAR_SHOWN, false) ?: false
                        ) &&
                PrivacyModeChecker.isPrivacyMode(activity)
        ) {
            val snackbarShown = showSnackbar(view, callback)
            if (snackbarShown) {
                arguments ?.let {
                    it.putBoolean(
                            PRIVACY_MODE_SNACKBAR_SHOWN, true
                    )
                } ?: run {
                    // A fragment that has no arguments gets a new bundle holding only the flag.
                    fragment.arguments = bundleOf(
                        PRIVACY_MODE_SNACKBAR_SHOWN to true
                    )
                }
            }
            snackbarShown
        } else {
            false
        }
    }

    fun showSnackbar(view: View?, callback: BaseTransientBottomBar.BaseCallback<Snackbar>?): Boolean {
        if (view == null) return false
        // Nothing is shown when the view is null, no settings are stored, the snackbar is switched
        // off in PersistentSettings, or privacy mode is already on.
        val pSetting = UserPersistentStorage.settings() ?: return false
        return if (PersistentSettings.Companion.isPrivacyModeSnackbarEnabled() && !pSetting.isPrivacyModeEnabled()) {
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                    .setDuration(duration)
                    .setAction(
                            AndroidResources.getString(StringIds.enable_privacy_mode_snackbar_button)
                    ) {
                        // The settings are fetched again when the action is tapped; if none exist
                        // then, the tap does nothing and no toast appears.
                        val settings = UserPersistentStorage.settings()
                        settings ?.let {
                            it.setPrivacyModeEnabled(true)
                            val context = view.context
                            Toast.makeText(
                                    context,
                                    AndroidResources.getString(StringIds.enable_privacy_mode_snackbar_toast_message),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    .addCallback(callback)
                    .show()
            true
        } else {
            false
        }
    }

    companion object Factory {
        private const val PRIVACY_MODE_SNACKBAR_SHOWN = "zenralio.app.privacyModeSnackbarShown"

        /**
         * Builds the message with the screen name inserted into it and keeps the default 4000 ms
         * duration.
         */
        fun create(screenName: String): PrivacyModeSnackbar {
            val msg = AndroidResources.getFormattedString(StringIds.enable_privacy_mode_snackbar_message_with_app_page_name, screenName)
            return PrivacyModeSnackbar(message = msg)
        }
    }
}
