package r7;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import utils.ErrorInfo;

/**
 * A dialog that shows an ErrorInfo (its title and message) above its buttons.
 */
public abstract class ButtonDialogView extends DialogView {

    public final int themeId;
    public final ErrorInfo info;

    /** themeId: the dialog's theme, or 0 or less for the activity's dialog theme. */
    public ButtonDialogView(Activity activity, int themeId, ErrorInfo info) {
        super(activity);
        this.themeId = themeId;
        this.info = info;
    }

    @Override
    public int getThemeId() {
        return themeId;
    }

    @Override
    public void onBind() {
        bindInfo(info);
    }

    @Override
    public Dialog create(int btn1, int btn2, int btn3, Runnable onBtn1, Runnable onBtn2, Runnable onBtn3) {
        Dialog d = super.create(btn1, btn2, btn3, onBtn1, onBtn2, onBtn3);
        // a dismissible info may also be closed by a touch outside (when the dialog is cancelable)
        d.setCanceledOnTouchOutside(isCancelable() && info != null && info.isDismissible());
        return d;
    }

    /** Shows the title and the message of the info (in the layout's android:id/title and message). */
    public void bindInfo(ErrorInfo info) {
        TextView title = getRootView().findViewById(android.R.id.title);
        TextView message = getRootView().findViewById(android.R.id.message);
        if (title != null) {
            title.setText(info != null ? info.getTitle() : null);
        }
        if (message != null) {
            message.setText(info != null ? info.getMessage() : null);
        }
    }
}
