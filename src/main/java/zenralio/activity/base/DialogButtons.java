/*
 * Finds the positive and negative buttons in an inflated dialog view and wires each to an optional
 * action. Either button may be missing from the layout and the field is then null. A button is
 * visible only when its action is non-null, and an empty text keeps the layout's own label.
 */
package zenralio.activity.base;

import android.view.View;
import android.widget.Button;

import app.resources.ids.ViewIds;

import strings.StringUtils;

/** Binds the optional positive and negative buttons of a dialog layout. */

public class DialogButtons {

    public final Button positiveButton;
    public final Button negativeButton;

    public DialogButtons(View dialogView, CharSequence positiveText, final Runnable positiveAction, CharSequence negativeText, final Runnable negativeAction) {
        positiveButton =  dialogView.findViewById(ViewIds.positiveButton);
        if (positiveButton != null) {
            if (StringUtils.isNotEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }
            // A null action hides the button with GONE, so it takes no space, and no click
            // listener is set.
            boolean positiveVisible = positiveAction != null;
            positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
            if (positiveVisible) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action runs on every click; nothing here dismisses the dialog.
                        positiveAction.run();
                    }
                });
            }
        }

        negativeButton =  dialogView.findViewById(ViewIds.negativeButton);
        if (negativeButton != null) {
            if (StringUtils.isNotEmpty(negativeText)) {
                negativeButton.setText(negativeText);
            }
            boolean negativeVisible = negativeAction != null;
            negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
            if (negativeAction != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        negativeAction.run();
                    }
                });
            }
        }
    }
}
