package app.dalvarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.ui.component.PriceWheel;
import zenralio.shared.ui.component.WheelPickerPanel;
import zenralio.shared.util.BaseUIUtil;
import resources.DimenIds;
import app.resources.ids.LayoutIds;
import app.resources.AndroidResources;

/**
 * Default {@link DalvaRelDialog} hosting a {@link PriceWheel}.
 * The dialog is dismissed on any touch of its decor view.
 *
 * @see DalvaRelDialog
 * @see OrderWheelDialog
 */
public class DefaultWheelDialog
        extends DalvaRelDialog {

    /**
     * This is read once when the class loads, so later resource changes are not seen.
     */
    public static final int padding =
            AndroidResources.getDimensionPixels(
                    DimenIds.wheel_dialog_padding
            );
    public static TextPaint measurePaint;

    /** Routes the wheel's confirm / dismiss into {@link #onConfirmed()} / {@link #dismiss()}. */
    public final DialogCallback callbacks = new DialogCallback() {
        @Override
        public void onConfirmed() {
            DefaultWheelDialog.this.onConfirmed();
        }

        @Override
        public void onDismissed() {
            DefaultWheelDialog.this.dismiss();
        }
    };

    static {
        measurePaint = new TextPaint();
        measurePaint.setTextSize(
                AndroidResources.getDimensionPixels(DimenIds.wheel_text_size)
        );
    }

    /**
     * Creates a default wheel-editor dialog.  Attaches {@link #callbacks} to the wheel,
     * positions the window relative to the {@code anchor} view and dismisses the dialog on touch.
     *
     * @param context the dialog owner activity
     * @param data intent carrying the wheel scale
     * @param listener shared select listener
     * @param rootView root view group
     * @param anchor view used to position the dialog window
     */
    public DefaultWheelDialog(
            Activity context, Intent data,
            WheelSelectListener listener,
            ViewGroup rootView,
            View anchor
    ) {
        super(context, data, listener);
        // This second attach, now that callbacks exists, covers the wheel bound during super.
        attachCallbacks();
        Window window = getWindow();

        BaseUIUtil.positionWindowNearView(window, anchor, WindowManager.LayoutParams.WRAP_CONTENT, rootView, padding);

        // Returning true consumes the event. Only touches that no child view consumed reach this
        // listener, so taps on the wheel do not dismiss.
        window.getDecorView()
                .setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            DefaultWheelDialog.this.dismiss();

                                            return true;
                                        }
                                    }
                );
    }

    public int computeHeight(Intent data) {
        DisplayMetrics displayMetrics
                = BaseUIUtil.getContextDisplayMetrics(
                getOwnerActivity() != null
                        ? getOwnerActivity()
                        : getContext()
        );

        return displayMetrics.heightPixels;
    }

    @Override
    public ViewGroup createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return (ViewGroup) inflater.inflate(LayoutIds.wheel_dialog, null);
    }

    @Override
    public void bindContent(ViewGroup parent) {
        setWheel(new PriceWheel(parent));
    }

    @Override
    public void initViews(ViewGroup parent) {
        // Do nothing
    }

    @Override
    public void beforeConfirm() {
        // Do nothing
    }

    @Override
    public void loadIntent(Intent data) {
        // This is null when bindContent created no wheel, e.g. when a subclass binds later.
        PriceWheel wheel = (PriceWheel) getContent();

        if (wheel == null) {
            return;
        }
        // number of rows that fit into the dialog height, less one
        int visibleRows = (computeHeight(data) / getRowHeight()) - 1;

        // For the row count above, 1920 px with 41 px rows gives 46 - 1 = 45. The intent must
        // carry the scale under WHEEL_SCALE_KEY, and the row count is written into that scale
        // object.
        PriceScale scale
                = data.getParcelableExtra(
                DalvaRelDialog.WHEEL_SCALE_KEY
        );

        scale.setVisibleRows(visibleRows);
        wheel.configure(scale);
        // Reattaching here means a wheel bound after construction also gets the callbacks.
        attachCallbacks();
    }

    /**
     * Attaches {@link #callbacks} to the current wheel, if both exist.
     */
    public final void attachCallbacks() {
        WheelPickerPanel panel = getContent();

        if (panel == null) {
            return;
        }
        // callbacks is null while the superclass constructor is still running.
        if (callbacks != null) {
            ((PriceWheel) panel)
                    .setCallback(
                            callbacks
                    );
        }
    }

    public int getRowHeight() {
        // Example: 20 px text with 6 px padding gives (int) 29.0 + 12 = 41. loadIntent divides by
        // this, so it must stay positive.
        return (int) (AndroidResources.getDimensionPixels(DimenIds.wheel_text_size) * 1.45) + (2 * AndroidResources.getDimensionPixels(getRowPadding()));
    }

    public int getRowPadding() {
        return DimenIds.wheel_row_padding;
    }

    public interface DialogCallback {
        void onConfirmed();

        void onDismissed();
    }
}
