package zenralio.shared.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog in the given theme; a theme id of 0 (no theme attribute) uses the default
 * dialog theme.
 */
@SuppressWarnings("deprecation")
public class ThemedProgressDialog extends ProgressDialog {
    public ThemedProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ThemedProgressDialog(Context context) {
        super(context);
    }
}
