/*
 * newInstance copies the annotation's title and body, and the two ids, into the arguments bundle;
 * onCreateViewGuarded then builds a padded vertical column from the title and body alone. Because
 * the text lives in the arguments, a re-created sheet needs no response object.
 */
package zenralio.shared.activity.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import zenralio.shared.structuredproperty.StructuredPropertyResponse
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/** Shows a compliance annotation: its title and text, as the server sent them. */
class ComplianceAnnotationBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    companion object {
        const val TITLE = "title"
        const val BODY = "body"
        const val RECIPE_ITEM_ID = "recipeItemId"
        const val ANNOTATION_ID = "annotationId"

        fun newInstance(annotation: StructuredPropertyResponse, recipeItemId: String?, annotationId: String?) =
            ComplianceAnnotationBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(TITLE, annotation.title)
                    putString(BODY, annotation.body)
                    putString(RECIPE_ITEM_ID, recipeItemId)
                    putString(ANNOTATION_ID, annotationId)
                }
            }
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp in pixels: at density 2.0 this is 32; toInt truncates, so at density 1.33 the
        // 21.28 becomes 21.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // Missing arguments or a missing key leave the text null, which a TextView shows as
            // empty; the title's 18 is in scaled pixels.
            addView(TextView(context).apply { text = arguments?.getString(TITLE); textSize = 18f })
            addView(TextView(context).apply { text = arguments?.getString(BODY) })
        }
    }
}
