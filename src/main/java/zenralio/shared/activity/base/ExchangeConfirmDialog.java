package zenralio.shared.activity.base;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.function.Consumer;

import zenralio.app.R;

/**
 * Asks the user to confirm exchanging a position (swapping it for another contract). Yes runs
 * onConfirm with the context, no runs onCancel; a null title or message takes the default text.
 */
public final class ExchangeConfirmDialog {
    private ExchangeConfirmDialog() {
    }

    public static void show(Context context, String title, Consumer<Object> onConfirm, Runnable onCancel, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(R.string.EXCHANGE_POSITION))
                .setMessage(message != null ? message : context.getString(R.string.exchange_position_confirm))
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (onConfirm != null) {
                        onConfirm.accept(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }
}
