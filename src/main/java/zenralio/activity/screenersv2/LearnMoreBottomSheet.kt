/*
 * Shows a bottom sheet with a title string resource and a body text. The companion builds the body
 * for one of two screener kinds and stores both values in the fragment arguments. onViewCreated
 * reads those arguments back into the two text views. Opening a sheet is skipped when one is
 * already registered under the same tag, so repeated calls show a single sheet.
 */
package zenralio.activity.screenersv2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.resources.AndroidResources
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

class LearnMoreBottomSheet : TwsBottomSheetDialogFragment() {

    companion object {
        private const val TAG = "LearnMoreBottomSheet"
        private const val TITLE_RES = "TITLE_RES"
        private const val CONTENT = "CONTENT"

        fun showStandardLearnMore(fm: FragmentManager) {
            val content = AndroidResources.getString(R.string.STANDARD_SCREENER_LEARN_MORE_2)
            val title = R.string.STANDARD_SCREENER
            show(title, content, fm)
        }

        fun showMultiSortLearnMore(fm: FragmentManager) {
            val content =
                AndroidResources.getWhiteLabeledString(R.string.MULTI_SORT_SCREENER_LEARN_MORE_2, "\${companyName}")
            val title = R.string.MULTI_SORT_SCREENER
            show(title, content, fm)
        }

        fun show(titleRes: Int, content: String, fm: FragmentManager) {
            // A fragment already found under TAG is showing or pending, so this returns early
            // instead of stacking a second sheet.
            if (fm.findFragmentByTag(TAG) != null) {
                return
            }
            LearnMoreBottomSheet()
                .apply {
                    // Title and body travel in arguments rather than fields, so they are restored
                    // when the system recreates the fragment.
                    arguments = Bundle().apply {
                        putInt(TITLE_RES, titleRes)
                        putString(CONTENT, content)
                    }
                }.show(fm, TAG)
        }
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(
        R.layout.screener_learn_more_bottom_sheet,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With null arguments, both text views keep whatever the layout defines.
        arguments?.let { args ->

            view.requireViewById<TextView>(R.id.tvTitle).apply {
                text = AndroidResources.getString(args.getInt(TITLE_RES) )
            }

            view.requireViewById<TextView>(R.id.tvContent).apply {
                text = args.getString(CONTENT)
            }
        }
    }
}
