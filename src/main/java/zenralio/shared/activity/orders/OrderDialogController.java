/*
 * Opens at most one dialog at a time from an anchor view supplied by the host. A click on the
 * anchor asks the subclass to open the dialog, and the subclass hands the built dialog to
 * showDialog. showDialog marks the host button selected and gives the dialog to the host.
 * Dismissal clears the stored dialog, unselects the button and tells the host. Dialog buttons go
 * through dialogClickListener, which dismisses first and then passes the button index to
 * onDialogButton. updateTouchDelegate lets the anchor's parent forward touches in the host's
 * bounds to the anchor.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import zenralio.shared.util.DismissableDialog;
import zenralio.shared.util.TouchDelegateHelper;

public abstract class OrderDialogController {

    private final DialogHost host;
    private Dialog dialog;
    TouchDelegateHelper touchDelegate = null;

    public interface DialogHost {
        View getAnchor();
        Activity context();
        void attachDialog(Dialog dialog);
        View getButton();
        void onDismissed();
        void onItemChosen();

        boolean isVisible();

        /** Returns Rect containing bounds of view that requests touch delegate */
        Rect getBounds();

        ViewGroup getParentView();
    }

    public OrderDialogController(DialogHost host) {
        this.host = host;
        // host is assigned first because bindClickListener reads the anchor from it; clickListener
        // is a field initializer, so it is already set when this runs.
        bindClickListener();
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first leaves the dialog reference null when onDialogButton runs, so a
                // handler that opens another dialog is not blocked by the guard in onAnchorClick.
                dismissDialog();
                onDialogButton(which);
            }
        };
    }

    public void setClickEnabled(boolean isEnabled) {
        if (getAnchorView() != null) {
            // Disabling only removes the listener; unlike detachClickListener, it leaves the view
            // clickable.
            getAnchorView().setOnClickListener(isEnabled ? clickListener : null);
        }
    }

    public abstract void onDialogButton(int which);
    public void onAnchorClick(View view) {
        // A second anchor click while a dialog is showing is ignored; the reference is cleared on
        // dismissal, which re-enables opening.
        if (dialog != null) {
            return;
        }
        openDialog(host.context(), view);
    }

    public void attachClickListener(View button) {
        button.setOnClickListener(clickListener);
    }

    public void showDialog(Dialog dialog) {
        this.dialog = dialog;
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // DismissableDialog instances get their cleanup before the controller drops its
                // reference.
                if (dialog instanceof DismissableDialog) {
                    ((DismissableDialog) dialog).cleanup();
                }
                OrderDialogController.this.dialog = null;
                host.getButton().setSelected(false);
                host.onDismissed();
            }
        });
        host.getButton().setSelected(true);
        host.attachDialog(this.dialog);
    }
    public TouchDelegateHelper updateTouchDelegate() {
        View view = getAnchorView();
        // Returns null when there is no anchor, or when neither the host nor its button is
        // visible.
        if (view == null || !(host.isVisible() || host.getButton().getVisibility() == View.VISIBLE)) {
            return null;
        }
        View parent = (View) view.getParent();
        // An existing helper is reset and reused; a new helper is created and installed on the
        // anchor's parent only the first time.
        if (touchDelegate != null) {
            touchDelegate.reset();
        } else if (parent != null) {
            touchDelegate = new TouchDelegateHelper(parent);
            parent.setTouchDelegate(touchDelegate);
        }
        Rect anchorRect = host.getBounds();
        if (anchorRect != null && touchDelegate != null) {
            touchDelegate.addTarget(view, anchorRect);
        }
        return touchDelegate;
    }
    public void dismissDialog() {
        // dismiss() delivers the dismiss listener later, so the reference is cleared here as well
        // to make a new dialog openable at once.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = null;
    }

    public Dialog getDialog() {
        return dialog;
    }


    public void bindClickListener() {
        if (getAnchorView() != null) {
            getAnchorView().setOnClickListener(clickListener);
        }
    }
    public void detachClickListener(View anchorView) {
        if (anchorView != null) {
            anchorView.setOnClickListener(null);
            // setOnClickListener(null) does not clear the clickable flag that an earlier listener
            // set, so it is cleared explicitly.
            anchorView.setClickable(false);
        }
    }
    public View getAnchorView() {
        return host.getAnchor();
    }


    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderDialogController.this.onAnchorClick(v);
            // onItemChosen is reported on every anchor click, even when a dialog is already open
            // and nothing new opens.
            host.onItemChosen();
        }
    };
    public abstract void openDialog(Activity context, View clickedView);

    public final android.content.DialogInterface.OnClickListener dialogClickListener;
}
