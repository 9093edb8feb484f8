/*
 * Shows a confirm dialog with an optional text input, and reports the user's choice back to the
 * caller as a fragment result keyed by the fragment's tag. Callers go through findOrShow or
 * tryShow, which may skip showing for suppressible dialogs and otherwise reuse any fragment
 * already under the tag; newInstance packs the params and an optional extra bundle into the
 * arguments. The view model is built from those arguments and exposes a state flow that render
 * applies to the views while the view is started. OK, Cancel and the checkbox forward to the view
 * model. When a state carries an event, render posts the result with the echoed extra bundle and
 * dismisses the dialog.
 */
package utils.dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.android.ServiceLocator
import app.resources.ids.AttrIds
import app.resources.ids.LayoutIds
import app.resources.ids.ViewIds
import bd.DialogState
import zenralio.shared.activity.launcher.BaseDialogFragment
import zenralio.shared.util.BaseUIUtil
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TwsDialogFragment() : BaseDialogFragment() {

    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var cbNeverShowAgain: CheckBox
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var etInput: EditText
    private lateinit var tilInput: TextInputLayout

    lateinit var viewModel: TwsDialogFragmentViewModel

    private fun onDoneAction() {
        // An input dialog cannot be confirmed with blank text
        viewModel.getParams().inputParams?.let { _ ->
            val text = etInput.text
            // Because let is inline, this return leaves onDoneAction itself, so no confirm call is
            // made.
            if (text.isNullOrBlank()) return
        }
        viewModel.onConfirmClicked()
    }

    private fun render(state: DialogState) {
        state.inputSpec?.let { inputSpec ->
            viewModel.onOkClicked()
            etInput.setText(inputSpec.text)
        }

        // Deliver the result to the caller under this fragment's tag, then close
        state.event?.let { event ->
            val fragmentTag = tag ?: return
            // The result bundle holds the event code, the caller's extra bundle copied back
            // unchanged, and the typed text only for an input dialog closed with RESULT_CODE_OK; a
            // cancel sends no text.
            parentFragmentManager.setFragmentResult(
                fragmentTag, bundleOf(
                    TWS_DIALOG_FRAGMENT_RESULT_CODE to event.code,
                ).apply {
                    putBundle(EXTRA, arguments?.getBundle(EXTRA))
                    if (viewModel.getParams().inputParams != null && event.code == RESULT_CODE_OK) {
                        putString(TWS_DIALOG_FRAGMENT_INPUT_RESULT, etInput.text.toString())
                    }
                }
            )
            viewModel.clearEvent()
            dismiss()
        }

        tvTitle.visibility = if (state.title == null) View.GONE else View.VISIBLE
        tvTitle.text = state.title

        tvDesc.visibility = if (state.desc == null) View.GONE else View.VISIBLE
        tvDesc.text = state.desc

        cbNeverShowAgain.visibility = if (state.showCheckbox) View.VISIBLE else View.GONE
        cbNeverShowAgain.isChecked = state.checked
        state.checkboxText?.let {
            cbNeverShowAgain.text = it
        }

        // A checked checkbox hides Cancel even when cancelText is set, leaving OK as the only
        // button.
        tvCancel.visibility =
            if (state.checked || state.cancelText == null) View.GONE else View.VISIBLE
        tvCancel.text = state.cancelText

        tvOk.text = state.okText

        // A null okColorAttr falls back to AttrIds.dialogOkTextColor.
        tvOk.setTextColor(
            BaseUIUtil.getCachedColor(
                tvOk.context,
                state.okColorAttr ?: AttrIds.dialogOkTextColor
            )
        )
    }

    override fun logPrefix(): String {
        return "Tws Dialog"
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)

        // Passing the arguments as default args lets the view model read the params from its
        // SavedStateHandle.
        val factory = SavedStateViewModelFactory(requireActivity().application, this, arguments)
        viewModel = ViewModelProvider(this, factory).get(TwsDialogFragmentViewModel::class.java)
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutIds.fragment_tws_dialog, container, false)
    }

    public override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Back presses and outside taps cannot dismiss the dialog, so it closes only through
            // an event from OK or Cancel.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.apply {
                // Fills the screen width and wraps its content height.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        tvTitle = view.requireViewById(ViewIds.tv_title)
        tvDesc = view.requireViewById(ViewIds.tv_desc)
        cbNeverShowAgain = view.requireViewById(ViewIds.cb_never_show_again)
        tvCancel = view.requireViewById(ViewIds.tv_cancel)
        tvOk = view.requireViewById(ViewIds.tv_ok)
        etInput = view.requireViewById(ViewIds.et_input)
        tilInput = view.requireViewById(ViewIds.til_input)

        val hasInput = viewModel.getParams().inputParams != null
        etInput.visibility = if (hasInput) View.VISIBLE else View.GONE
        tilInput.visibility = if (hasInput) View.VISIBLE else View.GONE

        if (hasInput) {
            etInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) onDoneAction()
                // Returning false lets the keyboard keep its default handling of the action.
                false
            }
            // With a maxLength of 20, the counter reads against 20 and the filter rejects input
            // past 20 characters; without one, the counter is off and length is not capped.
            viewModel.getParams().inputParams!!.let { params ->
                params.maxLength?.let {
                    tilInput.isCounterEnabled = true
                    tilInput.counterMaxLength = it
                    etInput.filters = arrayOf(InputFilter.LengthFilter(it))
                } ?: run {
                    tilInput.isCounterEnabled = false
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and stops below it, so render
            // never touches views of a stopped or destroyed view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel
                    .getState()
                    .collectLatest {
                        render(it)
                    }
            }
        }

        tvOk.setOnClickListener {
            onDoneAction()
        }

        tvCancel.setOnClickListener {
            viewModel.onCancelClicked()
        }

        // Checking or unchecking the box also changes the Cancel button's visibility when the new
        // state is rendered.
        cbNeverShowAgain.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setSuppressed(isChecked)
        }
    }

    companion object {
        const val TWS_DIALOG_FRAGMENT_PARAMS = "TWS_DIALOG_FRAGMENT_PARAMS"
        const val TWS_DIALOG_FRAGMENT_RESULT_CODE = "TWS_DIALOG_FRAGMENT_RESULT_CODE"
        const val TWS_DIALOG_FRAGMENT_INPUT_RESULT = "TWS_DIALOG_FRAGMENT_INPUT_RESULT"
        const val EXTRA = "EXTRA"
        const val RESULT_CODE_OK = 1
        const val RESULT_CODE_CANCEL = 0

        /**
         * Returns true when the dialog was shown now or was already present, and false only when
         * it was suppressed.
         */
        fun tryShow(
            fragmentManager: FragmentManager,
            params: TwsDialogFragmentParams,
            fragmentTag: String,
            extra: Bundle? = null
        ): Boolean {
            return findOrShow(fragmentManager, params, fragmentTag, extra) != null
        }

        fun findOrShow(
            fragmentManager: FragmentManager,
            params: TwsDialogFragmentParams,
            fragmentTag: String,
            extra: Bundle? = null
        ): TwsDialogFragment? {
            // A suppressible dialog is not shown when the persistent store's isTabletLayout
            // returns true for its id.
            if (params.isSuppressible && ServiceLocator.getPersistentStore().isTabletLayout(params.id)) return null

            val prev = fragmentManager.findFragmentByTag(fragmentTag)
            return if (prev == null) {
                val fragment = newInstance(params, extra)
                fragment.show(fragmentManager, fragmentTag)
                fragment
            } else {
                // A different fragment type under this tag makes the cast throw
                // ClassCastException.
                prev as TwsDialogFragment
            }
        }

        @JvmStatic
        fun newInstance(params: TwsDialogFragmentParams, extra: Bundle? = null): TwsDialogFragment {
            return TwsDialogFragment().apply {
                // bundleOf throws IllegalArgumentException if params is not a type a Bundle can
                // store.
                arguments = bundleOf(
                    TWS_DIALOG_FRAGMENT_PARAMS to params,
                ).apply {
                    putBundle(EXTRA, extra)
                }
            }
        }
    }
}
