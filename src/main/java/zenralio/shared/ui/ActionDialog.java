/*
 * Builds a prompt dialog from a PromptRequest. The HTML message is converted to styled text, the
 * title comes from a string resource, and the request's options become the choices. When a choice
 * is confirmed, the subclass hook onActionConfirmed runs first. Then submitOrder sends a new
 * PromptRequest to AppConfig that carries the original request id and the chosen value.
 */
package zenralio.shared.ui;

import android.app.Activity;

import app.contracts2.PromptRequest;
import app.resources.AndroidResources;
import app.resources.ids.StringIds;

import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import dialogs.BaseActionDialog;

public abstract class ActionDialog extends BaseActionDialog {

    public ActionDialog(Activity activity, int theme, PromptRequest request, boolean negativeButton) {
        super(activity, theme, request.getMessageId(), request.hasOptions(), negativeButton);
        this.setMessage(BaseUIUtil.htmlToSpanned(request.getText()));
        this.setTitle(AndroidResources.getString(StringIds.promptTitle));
        this.setOptions(request.getOptionList(), null, null, new ActionCallback() {

            @Override
            public void onConfirm(String orderType) {
                // The subclass hook runs before the submission, so any work it does on the
                // activity happens before the prompt answer leaves.
                ActionDialog.this.onActionConfirmed(activity);
                ActionDialog.this.submitOrder(request, orderType);
            }
        });
    }

    /**
     * Subclasses may override this. The default keeps only the request id and the chosen option
     * and drops the rest of the original request.
     */
    public void submitOrder(PromptRequest request, String orderType) {
        AppConfig.getInstance().submitPrompt(new PromptRequest(request.getRequestId(), orderType), null);
    }

    public abstract void onActionConfirmed(Activity activity);
}
