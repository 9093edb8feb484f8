package app.dalvarel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import zenralio.shared.ui.component.NumericWheel;
import zenralio.shared.ui.component.WheelPickerPanel;

/**
 * Abstract dialog shared by every wheel editor variant.
 *
 * <p>Subclasses create the wheel in {@link #bindContent(android.view.ViewGroup)}, read the
 * initial scale in {@link #loadIntent(Intent)} and may prepare the value in
 * {@link #beforeConfirm()}.</p>
 *
 * <p>200 ms after {@link #show()} the wheels are reset.</p>
 *
 * @see DefaultWheelDialog
 * @see OrderWheelDialog
 */
public abstract class DalvaRelDialog
        extends BaseEditorDialog {
    public static final String WHEEL_SCALE_KEY = "zenralio.activity.dalvarel.init_info";

    /**
     * This must have no initializer. setWheel runs inside the super constructor, and an
     * initializer would reset the wheel afterwards.
     */
    public NumericWheel wheel;
    /**
     * Handler() binds to the constructing thread's looper, so the dialog must be created on a
     * looper thread.
     */
    public final Handler handler = new Handler();

    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // The wheel is unbound if bindContent created none.
            if (DalvaRelDialog.this.wheel != null) {
                wheel.resetWheels();
            }
        }
    };
    public final WheelSelectListener listener;

    /**
     * Creates a wheel editor dialog: calls
     * {@link BaseEditorDialog#BaseEditorDialog(Context, Intent) super}, records the listener,
     * and then invokes {@link #loadIntent(Intent)} to seed the wheel.
     */
    public DalvaRelDialog(
            Context context,
            Intent data,
            WheelSelectListener listener
    ) {
        super(context, data);
        // The listener is assigned after super, so nothing run from the base constructor may fire
        // it. loadIntent follows so the wheel bound during super can be seeded.
        this.listener = listener;
        loadIntent(data);
    }

    @Override
    public WheelPickerPanel getContent() {
        return wheel;
    }

    @Override
    public void onConfirmed() {
        beforeConfirm();

        // Without a wheel, the listener is not called and the dialog stays open.
        if (wheel != null) {
            listener.onValueSelected(this, (Double) getContent().getValue());
        }
    }

    /**
     * Shows the dialog, then posts {@link #dismissTask} 200 ms later to reset the wheels.
     */
    @Override
    public void show() {
        super.show();
        // Each show posts another reset.
        handler.postDelayed(dismissTask, 200);
    }

    /**
     * Runs before the confirmed value is read from the wheel.
     */
    public abstract void beforeConfirm();

    /**
     * Registers the wheel of this dialog.
     *
     * @param wheel the wheel to host
     */
    public void setWheel(NumericWheel wheel) {
        this.wheel = wheel;
    }

    /**
     * Reads the initial wheel scale from the intent.
     *
     * @param data initialization intent
     */
    public abstract void loadIntent(Intent data);

    /**
     * Callback fired when the user confirms a selection in the editor dialog.
     */
    public interface WheelSelectListener {
        /** Fired when a wheel value is committed. */
        void onValueSelected(DialogInterface dialog, Double newValue);
    }
}
