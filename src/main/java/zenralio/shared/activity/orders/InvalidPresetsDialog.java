/*
 * Turns an error message carried in a Bundle under ERROR_MESSAGE into a message dialog with a
 * single button, and returns null instead of a dialog when there is no message to show.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.os.Bundle;

import dialogs.MessageDialog;

import app.resources.AndroidResources;

import app.resources.ids.StringIds;

import strings.StringUtils;

import utils.Logger;

public class InvalidPresetsDialog extends MessageDialog
{
    /**
     * Resolved from string resources once, when the class is initialized.
     */
    public static final String INVALID_PRESETS_TITLE = AndroidResources.getString(StringIds.invalid_presets_title);

    public InvalidPresetsDialog(Activity activity, int theme)
    {
        super(activity, theme, false, false);
    }

    public static InvalidPresetsDialog create(Activity activity, Bundle bundle)
    {
        InvalidPresetsDialog dialog = new InvalidPresetsDialog(activity
                , 124);

        String errorMessage = null;
        // A null bundle leaves errorMessage null, which the empty check below treats the same as a
        // missing entry.
        if(bundle != null)
            errorMessage = bundle.getString("ERROR_MESSAGE");

        if(StringUtils.isEmpty(errorMessage))
        {
            Logger.err("Cannot create InvalidPresetsDialog, message is empty");
            return null;
        }

        dialog.setMessageText(errorMessage);
        // The single button is labelled with the invalid-presets title and given no action.
        dialog.setButton(INVALID_PRESETS_TITLE, (Runnable) null);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
