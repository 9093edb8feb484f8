package zenralio.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import zenralio.shared.util.BaseUIUtil;

import app.resources.AndroidResources;

import requests.DepositRequest;

import app.resources.ids.StringIds;

import utils.StringCallback;

/**
 * Requests the contact page link and, if this fails, shows an error dialog.
 */
public class ContactUsErrorDialogTask extends ActivityBaseHolder.HourglassState {
    /**
     * The parent we have to notify upon completion.
     */
    public ActivityBaseHolder hostController;
    /**
     * Set once the timeout action has run; results arriving later are ignored.
     */
    public boolean finished;
    /**
     * The request to execute to get the contact page link.
     */
    public DepositRequest request;
    /**
     * Creates a new task to retrieve the contact page link.
     * 
     * @param hostController parent controller to be notified of completion.
     */
    public ContactUsErrorDialogTask(ActivityBaseHolder hostController) {
        this(hostController, null);
    }

    /**
     * Builds up this task.
     * 
     * @param hostController parent controller to be notified of completion.
     * @param errorText error text passed to the request.
     */
    public ContactUsErrorDialogTask(ActivityBaseHolder hostController, String errorText) {
        // The qualified super call makes hostController the enclosing instance of HourglassState
        // and passes true to its constructor.
        hostController.super(true);
        this.hostController = hostController;
        this.request = new DepositRequest(errorText);
        // A timeout marks the task finished and clears the hourglass, so responses arriving later
        // do nothing.
        setOnTimeout(new Runnable() {
            @Override
            public void run() {
                finished = true;
                ContactUsErrorDialogTask.this.hostController.finishHourglass(ContactUsErrorDialogTask.this);
            }
        });
    }

    @Override
    public void doWork() {

        StringCallback callback = new StringCallback() {
            @Override
            public void onFailure(String result) {

                if (finished) {
                    return;
                } else {
                    hostController.finishHourglass(ContactUsErrorDialogTask.this);
                    Activity activity = hostController.activity();
                    // The activity may be gone; then only the hourglass is finished and no dialog
                    // is shown.
                    if (activity != null) {
                        Bundle data = new Bundle();
                        data.putString("contact.us.error", result);
                        // Dialog 135 carries the message under contact.us.error, which
                        // createErrorDialog reads back.
                        activity.showDialog(135, data);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                onResponse((String) result);
            }

            public void onResponse(String result) {
                if (finished) {
                    return;
                } else {
                    // The hourglass is finished before the page opens, under the same guard as the
                    // failure path.
                    hostController.finishHourglass(ContactUsErrorDialogTask.this);
                    hostController.webNavigator().open(result, "contact_us.html", AndroidResources.getString(StringIds.CONTACT_US_TITLE));
                }
            }
        };
        RequestExecutor.execute(request, callback);
    }

    /**
     * Creates an alert dialog basing on the data in the bundle passed to the
     * method.
     * 
     * @param activity activity providing context for the dialog.
     * @param bundle bundle providing the additional data passed in for the
     * error dialog.
     * @return the newly constructed dialog.
     */
    public static Dialog createErrorDialog(Activity activity, Bundle bundle) {
        // The bundle must be non-null; a missing key yields a null message.
        return BaseUIUtil.createSimpleDialog(activity, bundle.getString("contact.us.error"), null);
    }

    /**
     * Retrieves the contact page link and shows an error dialog if something
     * goes awry.
     * 
     * @param hostController parent controller requesting this task - needed to
     * update the presentation state (handling the hourglass).
     * @param errorText additional error text passed to the request.
     */
    public static void showError(ActivityBaseHolder hostController, String errorText) {
        // Requests the link right away; the error text travels inside the request.
        ContactUsErrorDialogTask task = new ContactUsErrorDialogTask(hostController, errorText);
        task.start();
    }

    /**
     * Retrieves the contact page link and shows an error dialog if something
     * goes awry.
     * 
     * @param hostController parent controller requesting this task - needed to
     * update the presentation state (handling the hourglass).
     */
    public static void show(ActivityBaseHolder hostController) {
        ContactUsErrorDialogTask task = new ContactUsErrorDialogTask(hostController);
        task.start();
    }
}
