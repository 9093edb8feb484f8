/*
 * Bottom sheet that, as a ConfirmationPrompt, asks the user about switching back to a new feature
 * named by featureName. show() skips the sheet and reports acceptance when shouldShow returns
 * false; otherwise it shows the sheet under TAG. A dismissal counts as acceptance unless a button
 * click has cleared acceptOnDismiss first. The switch button turns the setting off and reports
 * rejection. The feedback button opens the feedback form and calls onAccepted when a result
 * arrives under the feedback key.
 */
package zenralio.shared.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import zenralio.app.R
import zenralio.activity.base.PageActivity
import zenralio.shared.activity.config.ConfirmationPrompt
import zenralio.shared.persistent.PersistentSettings
import localization.StringResources

class SwitchBackToNewBottomSheetDialogFragment(
    private val fragmentManager: FragmentManager,
    private val featureName: String,
    override var onAccepted: (() -> Unit)? = null,
    override var onRejected: (() -> Unit)? = null,
    override var shouldShow: (() -> Boolean)? = null,
) : TwsBottomSheetDialogFragment(), ConfirmationPrompt {
    companion object {
        const val TAG = "NEW_FEATURE_BOTTOM_SHEET_DIALOG_FRAGMENT"
    }

    private lateinit var content: View
    private lateinit var titleTextView: TextView
    private lateinit var switchToNewButton: Button
    private lateinit var feedbackButton: Button

    /**
     * A button handler clears this just before dismiss() so that onDismiss skips onAccepted.
     * onDismiss then sets it back to true, so the next dismissal accepts again.
     */
    private var acceptOnDismiss: Boolean = true

    public override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        content = inflater.inflate(R.layout.switch_back_to_new_bottom_sheet_content, container, false)
        titleTextView = content.findViewById(R.id.switchBackToNewBottomSheetTitle)
        switchToNewButton = content.findViewById(R.id.switchToNewButton)
        feedbackButton = content.findViewById(R.id.switchBackFeedbackButton)

        // Registered on the activity's fragment manager with this fragment as lifecycle owner. The
        // result bundle is ignored, and any result under this key calls onAccepted.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "zenralio.activity.feedback.feedback_bottom_sheet",
            this
        ) { _, _ ->
            onAccepted?.invoke()
        }

        return content
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (acceptOnDismiss) {
            onAccepted?.invoke()
        }
        acceptOnDismiss = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleTextView.text = StringResources.getFormattedString(R.string.tws_switchBackToNewTitle, featureName)
        switchToNewButton.setOnClickListener {
            PersistentSettings.setFkSwitchBackToNew(false)
            onRejected?.invoke()
            // Must be set before dismiss(), or onDismiss would also call onAccepted right after
            // onRejected.
            acceptOnDismiss = false
            dismiss()
        }
        feedbackButton.setOnClickListener {
            (activity as? PageActivity)?.startFeedbackForm()
            acceptOnDismiss = false
            dismiss()
        }
    }

    override fun show() {
        // When shouldShow is null, the comparison gives null rather than false, so the sheet is
        // shown.
        if (shouldShow?.invoke() == false) {
            onAccepted?.invoke()
        } else {
            show(fragmentManager, TAG)
        }
    }
}
