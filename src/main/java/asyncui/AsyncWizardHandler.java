package asyncui;

import android.app.Activity;

import ui.WizardContent;

/**
 * Keeps the wizard the server sends and shows it on a screen that allows it.
 */
public interface AsyncWizardHandler {
    void setWizard(WizardContent content);

    void flushWizard(Activity activity);
}
