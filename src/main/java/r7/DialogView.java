package r7;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.resources.ids.ViewIds;

/**
 * The content of a dialog state's dialog: a layout, filled by the subclass, with up to three
 * buttons (firstButton, secondButton, thirdButton). A button text of 0 or Integer.MAX_VALUE leaves
 * that button out.
 */
public abstract class DialogView {

    public final Activity activity;
    public View rootView;
    public Dialog dialog;

    public DialogView(Activity activity) {
        this.activity = activity;
    }

    public abstract int getLayoutId();

    /** Fills the inflated layout (rootView). */
    public void onBind() {
    }

    public boolean isCancelable() {
        return true;
    }

    /** The dialog's theme; 0 or less takes the activity's dialog theme. */
    public int getThemeId() {
        return 0;
    }

    public View getRootView() {
        return rootView;
    }

    /** Inflates and fills the layout, wires the buttons and makes the dialog (not shown yet). */
    public Dialog create(int btn1, int btn2, int btn3, Runnable onBtn1, Runnable onBtn2, Runnable onBtn3) {
        rootView = activity.getLayoutInflater().inflate(getLayoutId(), null);
        onBind();
        setButtons(btn1, btn2, btn3, onBtn1, onBtn2, onBtn3);
        dialog = getThemeId() > 0 ? new Dialog(activity, getThemeId()) : new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.setCancelable(isCancelable());
        return dialog;
    }

    /** Labels the three buttons and makes each run its action and then close the dialog. */
    public void setButtons(int btn1, int btn2, int btn3, Runnable onBtn1, Runnable onBtn2, Runnable onBtn3) {
        int[] ids = {ViewIds.firstButton, ViewIds.secondButton, ViewIds.thirdButton};
        int[] texts = {btn1, btn2, btn3};
        Runnable[] actions = {onBtn1, onBtn2, onBtn3};
        for (int i = 0; i < ids.length; i++) {
            Button b = rootView.findViewById(ids[i]);
            if (b == null) {
                continue;
            }
            boolean shown = texts[i] != 0 && texts[i] != Integer.MAX_VALUE;
            b.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                b.setText(texts[i]);
                showAt(activity, ids[i], actions[i], this::dismiss);
            }
        }
    }

    /** Makes the button with the view id run the action and then the follow-up, on the UI thread. */
    public void showAt(Activity activity, int buttonId, Runnable action, Runnable then) {
        rootView.findViewById(buttonId).setOnClickListener(v -> activity.runOnUiThread(() -> {
            if (action != null) {
                action.run();
            }
            if (then != null) {
                then.run();
            }
        }));
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
