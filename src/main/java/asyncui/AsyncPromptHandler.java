package asyncui;

import android.app.Activity;

import app.contracts2.PromptRequest;
import dialogs.BaseActionDialog;

/**
 * Queues the prompts the server sends (questions with options) and shows them one at a time on a
 * screen that allows them; a prompt survives the screen's recreation.
 */
public interface AsyncPromptHandler {
    void enqueuePrompt(PromptRequest prompt);

    void dismissDialog(Activity activity);

    void clear();

    void restorePrompt(Activity activity);

    BaseActionDialog getCurrentDialog();
}
