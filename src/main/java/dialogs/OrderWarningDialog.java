package dialogs;

import android.app.Activity;

/**
 * An order confirmation that carries a warning: the detail text is shown with a warning icon.
 */
public class OrderWarningDialog extends OrderMessageDialog {

    public OrderWarningDialog(Activity owner, String title, int positiveRes, int negativeRes, int neutralRes,
                              Runnable onPositive, Runnable onNegative, Runnable onNeutral, String detail) {
        super(owner, title, positiveRes, negativeRes, neutralRes, onPositive, onNegative, onNeutral, detail);
        setIcon(android.R.drawable.ic_dialog_alert);
    }
}
