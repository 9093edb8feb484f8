package app.dalvarel;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import zenralio.shared.app.ActivityDialog;
import zenralio.shared.ui.component.WheelPickerPanel;
import zenralio.shared.util.AppContextUtil;
import resources.StyleIds;
import app.resources.ids.ViewIds;

/**
 * Abstract base dialog that hosts a {@link WheelPickerPanel}.
 *
 * <p>The constructor inflates the content via {@link #createContentView(Context)}, installs it
 * as the dialog's view, calls {@link #setupContent()} to bind the wheel and then
 * {@link #initViews(ViewGroup)} for any other widgets.</p>
 *
 * @see DalvaRelDialog
 * @see OrderWheelDialog
 */
public abstract class BaseEditorDialog
        extends ActivityDialog {
    public final View.OnClickListener confirmClickListener = v -> BaseEditorDialog.this.confirm();
    public final Intent intent;

    /**
     * Constructs a new dialog: picks the dialog style, inflates the content via
     * {@link #createContentView(Context)}, installs it as this dialog's view, and calls
     * {@link #setupContent()} and {@link #initViews(ViewGroup)}.  Finally configures the window to be
     * centered with {@link ViewGroup.LayoutParams#WRAP_CONTENT WRAP_CONTENT} width.
     */
    public BaseEditorDialog(Context context, Intent intent) {
        // The style is picked once, at construction; a later change to the alternate-style setting
        // does not restyle a dialog that is already open.
        super(context, AppContextUtil.useAlternateStyle(context)
                ? StyleIds.dialog_alternate
                : StyleIds.dialog_default);
        setCanceledOnTouchOutside(true);
        this.intent = intent;

        // These calls run inside the superclass constructor, before any subclass field is
        // assigned. Overrides of createContentView, bindContent and initViews must not rely on
        // subclass fields.
        ViewGroup contentParent = createContentView(getContext());
        // setupContent finds wheel_container through the content root, so the view must be
        // installed before it runs.
        setView(contentParent);

        setupContent();
        initViews(contentParent);

        Window win = getWindow();
        // Only gravity and width are changed here; show() sets the root height.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Inflates the subclass's layout into a {@link ViewGroup}.
     *
     * @param context dialog context used for inflation
     * @return the root view group of the inflated layout
     */
    public abstract ViewGroup createContentView(Context context);

    /**
     * Binds the dialog's main wheel panel into the {@code wheel_container} view.
     */
    public void setupContent() {
        ViewGroup pickerPanel = (ViewGroup) getContentRoot().findViewById(ViewIds.wheel_container);
        bindContent(pickerPanel);
    }

    /**
     * Attaches the subclass's {@link WheelPickerPanel} implementation into {@code container}.
     *
     * @param container the view group that will host the panel
     */
    public abstract void bindContent(ViewGroup container);

    /**
     * Binds any widgets other than the wheel panel after {@link #setupContent()} has completed.
     *
     * @param parent the content root
     */
    public abstract void initViews(ViewGroup parent);

    /**
     * Lets the panel submit its input, then calls {@link #onConfirmed()}.
     */
    public final void confirm() {
        // The panel submits pending input before onConfirmed reads the value. getContent() must
        // not be null at this point.
        getContent().submitInput();
        onConfirmed();
    }

    /**
     * Invoked when the user confirms the selection.
     */
    public abstract void onConfirmed();

    /**
     * @return the panel held by this dialog
     */
    public abstract WheelPickerPanel getContent();

    /**
     * @return the intent passed to the constructor
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * Shows the dialog and, once it is showing, sets the root view to
     * {@link ViewGroup.LayoutParams#WRAP_CONTENT WRAP_CONTENT} height.
     */
    @Override
    public void show() {
        super.show();

        // A view gets layout params only once it is attached, so the height is set only after the
        // dialog has actually shown.
        if (isShowing()) {
            getContentRoot().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
