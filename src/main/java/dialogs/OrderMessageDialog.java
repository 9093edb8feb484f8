package dialogs;

import android.app.Activity;

/**
 * An order confirmation with a title, a second line under it and up to three buttons (label
 * resource ids; 0 leaves a button out).
 */
public class OrderMessageDialog extends BaseDialog {

    public OrderMessageDialog(Activity owner, String title, int positiveRes, int negativeRes, int neutralRes,
                              Runnable onPositive, Runnable onNegative, Runnable onNeutral, String text) {
        super(owner, 0, true, false, title);
        setMessage(text);
        if (positiveRes != 0) {
            setPositiveButton(owner.getString(positiveRes), onPositive);
        }
        if (negativeRes != 0) {
            setNegativeButton(owner.getString(negativeRes), onNegative);
        }
        if (neutralRes != 0) {
            setButton(BUTTON_NEUTRAL, owner.getString(neutralRes), (d, which) -> run(onNeutral));
        }
    }
}
