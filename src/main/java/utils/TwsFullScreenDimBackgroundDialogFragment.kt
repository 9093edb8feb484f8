/*
 * Shows a full-screen dialog whose root view is filled with a dim color suited to the light or
 * dark theme. onCreate picks a black or light full-screen, no-title platform theme. onViewCreated
 * paints the view with the matching dim color. showIfAbsent uses TAG to avoid adding a second copy
 * to the same FragmentManager.
 */
package utils

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import zenralio.shared.util.AppContextUtil
import app.resources.ids.ColorRes
import app.resources.AndroidResources

class TwsFullScreenDimBackgroundDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the chosen theme to
        // take effect.
        val fmIsDark = AppContextUtil.isDarkTheme(requireContext())
        setStyle(
            STYLE_NORMAL,
            if (fmIsDark) {
                android.R.style.Theme_Black_NoTitleBar_Fullscreen
            } else {
                android.R.style.Theme_Light_NoTitleBar_Fullscreen
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(
            AndroidResources.getColor(
                if (AppContextUtil.isDarkTheme(view.context))
                    ColorRes.dim_background_dark
                else
                    ColorRes.dim_background_light
            )
        )
    }

    companion object {
        const val TAG = "TwsFullScreenDimBackgroundDialogFragment"

        fun showIfAbsent(fragmentManager: FragmentManager?) {
            // A null manager is ignored and nothing is shown.
            if (fragmentManager == null) return
            // If the manager already holds a fragment under TAG, nothing new is shown.
            fragmentManager.findFragmentByTag(TAG) ?: run {
                val twsFullscreenBlackBackgroundDialogFragment = TwsFullScreenDimBackgroundDialogFragment()
                twsFullscreenBlackBackgroundDialogFragment.show(fragmentManager, TAG)
            }
        }
    }
}
