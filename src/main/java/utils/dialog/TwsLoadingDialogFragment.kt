/*
 * Shows a dialog fragment with one line of loading text that the user cannot cancel. The companion
 * show and dismiss functions find the fragment by tag, so each tag has at most one such dialog.
 * The text travels in the arguments Bundle, so a recreated fragment shows it again. The view is
 * inflated and filled in the guarded hooks, and onStart sets the dialog window's behaviour.
 */
package utils.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.resources.AndroidResources
import app.resources.ids.LayoutIds
import app.resources.ids.StringIds
import app.resources.ids.ViewIds
import zenralio.shared.activity.launcher.BaseDialogFragment

class TwsLoadingDialogFragment : BaseDialogFragment() {

    companion object {
        private const val DEFAULT_TAG = "TwsLoadingDialogFragment"
        private const val LOADING_TEXT_PARAM_KEY = "LOADING_TEXT_PARAM_KEY"

        fun newInstance(): TwsLoadingDialogFragment {
            return TwsLoadingDialogFragment()
        }

        fun show(
            fragmentManager: FragmentManager,
            loadingText: String = AndroidResources.getString(StringIds.defaultLoadingText),
            tag: String = DEFAULT_TAG,
        ) {
            // If a fragment with this tag exists, the call returns early, so repeated calls do not
            // stack dialogs.
            val existingFragment = fragmentManager.findFragmentByTag(tag)
            if (existingFragment != null) {
                return
            }

            // showNow commits synchronously, so a following show call already finds the fragment
            // by its tag.
            newInstance()
                .apply {
                    this.arguments = bundleOf(
                        LOADING_TEXT_PARAM_KEY to loadingText
                    )
                }
                .showNow(fragmentManager, tag)
        }

        /**
         * The fragment is removed only when the tag maps to this class; otherwise nothing happens
         * and the result is null. commitNow applies the removal before returning.
         */
        fun dismiss(
            fragmentManager: FragmentManager,
            tag: String = DEFAULT_TAG
        ) =
            (fragmentManager
                .findFragmentByTag(tag) as? TwsLoadingDialogFragment)
                ?.let {
                    fragmentManager
                        .beginTransaction()
                        .remove(it)
                        .commitNow()
                }
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        LayoutIds.twsLoadingDialog,
        container,
        false
    )

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // If the arguments or the key are missing, the text is null and the TextView shows
        // nothing.
        view
            .requireViewById<TextView>(ViewIds.loadingText)
            .text = arguments?.getString(LOADING_TEXT_PARAM_KEY)
    }

    override fun logPrefix() = "TwsLoadingDialogFragment"

    /**
     * The window exists by onStart, so changes made here apply. Back presses and outside taps are
     * both disabled, and the width fills the screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.window?.setLayout(
                /* width = */
                ViewGroup.LayoutParams.MATCH_PARENT,
                /* height = */
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
