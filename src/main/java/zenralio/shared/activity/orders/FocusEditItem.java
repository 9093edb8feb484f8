/*
 * Base for an order-dialog item that pairs an edit text with two touch and accessibility controls,
 * plus a host that owns the text. Toggling state pushes the edit text into the host before
 * expanding or collapsing. On gaining focus the text is staged and selected; on losing it, the
 * text is committed back and the keyboard may be hidden. Subclasses supply initView, which
 * openDialog calls only while no dialog exists, and must call bindListeners to attach the
 * listeners to the host's views.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import zenralio.shared.ui.component.EnhancedEditText;
import zenralio.shared.util.BaseUIUtil;

public abstract class FocusEditItem extends OrderDialogController
        implements StepTouchListener.Callback  {

    public final EditTextHost editTextHost;
    public final StepTouchListener startTouchListener = new StepTouchListener(false, this);
    public final StepTouchListener endTouchListener = new StepTouchListener(true, this );
    public final FocusHandler focusHandler = new FocusHandler();
    /**
     * When false, the next focus loss skips the keyboard check. onFocusChange sets it back to true
     * afterwards, so suppressFocusRestore lasts for a single focus loss.
     */
    public boolean restoreFocus = true;

    public interface EditTextHost extends OrderDialogController.DialogHost {
        View getPrimaryView();
        View getSecondaryView();
        View getActionView();
        EditText getEditText();

        void setExpanded( boolean expanded );
        String getCurrentText();
        void setPendingText(String text );
        void commitText(String text );
        void onTextChanged(String text );
        void onEditDone();
    }

    public abstract void initView(Activity activity, View subject);

    @Override
    public void onStateChange(boolean isChanging) {
        EditText editText = editTextHost.getEditText();
        if( editText != null ){
            focusHandler.pushTextToHost(editText );
        }
        editTextHost.setExpanded( isChanging );
    }

    @Override
    public void onDialogButton(int index) {
        // no-op
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        startTouchListener.cancel();
        endTouchListener.cancel();
    }

    @Override
    public void openDialog(Activity activity, View anchor) {
        EditText editText = editTextHost.getEditText();
        if( editText != null ){
            focusHandler.pushTextToHost(editText );
        }
        // initView builds the dialog only once; later opens reuse it and only commit the current
        // text.
        if( getDialog() == null ){
            initView(activity, anchor);
        }
    }

    public void suppressFocusRestore() {
        restoreFocus = false;
    }

    public class FocusHandler
            implements BaseUIUtil.EditTextEnterCallback, View.OnFocusChangeListener
    {
        public final Handler handler = new Handler();

        @Override
        public void onTextCommitted(EditText editText ){
            editTextHost.onTextChanged(editText.getText().toString() );
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The view is cast without a check, so this listener must only be attached to EditText
            // views.
            EditText editText = (EditText)view;
            // On gaining focus, the host's current text is staged as pending and the whole text is
            // selected for overwrite.
            if( hasFocus ){
                editTextHost.setPendingText(editTextHost.getCurrentText());
                editText.selectAll();
                return;
            }

            if( restoreFocus ){
                // The keyboard check is posted so it runs after focus has moved. The keyboard is
                // hidden only when the newly focused view is not another EnhancedEditText.
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = editTextHost.context();
                                if (activity != null) {
                                    View focusedView = activity.getCurrentFocus();
                                    if (!(focusedView instanceof EnhancedEditText)) {
                                        Context loc_context = editTextHost.getButton().getContext();
                                        BaseUIUtil.hideKeyboardFromBinder(loc_context, editText.getWindowToken());
                                    }
                                }
                            }
                        }
                );
            }

            restoreFocus = true;
            // Every focus loss commits the text through onTextCommitted and then signals
            // onEditDone, whether or not the keyboard check was posted.
            onTextCommitted(editText);
            editTextHost.onEditDone();
        }

        public final void pushTextToHost(EditText editText) {
            editTextHost.commitText(editText.getText().toString() );
        }
    }

    public FocusEditItem(EditTextHost host) {
        super(host );
        editTextHost = host;
    }

    /**
     * Null host views are skipped. The primary view gets the start listener and its accessibility
     * click collapses; the secondary view gets the end listener and its click expands. The edit
     * text gets select-all-on-focus, the enter handler and the focus listener, all sharing
     * focusHandler.
     */
    public void bindListeners() {
        View startView = editTextHost.getPrimaryView();
        if( startView != null ){
            startView.setOnTouchListener(startTouchListener);
            ViewCompat.replaceAccessibilityAction(startView,
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                    null,
                    this::onCollapseAction
            );
        }

        View endView = editTextHost.getSecondaryView();
        if( endView != null ){
            endView.setOnTouchListener(endTouchListener);
            ViewCompat.replaceAccessibilityAction(endView,
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                    null,
                    this::onExpandAction
            );
        }

        EditText targetEditText = editTextHost.getEditText();
        if( targetEditText != null ){
            targetEditText.setSelectAllOnFocus(true);
            int id = targetEditText.getId();
            BaseUIUtil.attachEnterHandler(targetEditText, focusHandler, id, editTextHost.getActionView());
            targetEditText.setOnFocusChangeListener(focusHandler);
        }
    }

    private boolean onCollapseAction(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        onStateChange( false );
        return true;
    }

    private boolean onExpandAction(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        onStateChange( true );
        return true;
    }
}
