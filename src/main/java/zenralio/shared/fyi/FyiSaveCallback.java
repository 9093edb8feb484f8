/*
 * Ends a settings save for the given FyiSettingsSubscriptionLogic: completion and error both
 * dismiss its save progress dialog, and an error is logged first.
 */
package zenralio.shared.fyi;

import utils.Logger;

import xa.ResultCallback;

public class FyiSaveCallback implements ResultCallback{
    private final FyiSettingsSubscriptionLogic logic;

    public FyiSaveCallback(FyiSettingsSubscriptionLogic logic){
        this.logic = logic;
    }

    @Override
    public void onError(String msg){
        Logger.error(msg);
        refreshSubscription();
    }

    @Override
    public void onComplete(int pendingCount){
        refreshSubscription();
    }

    /**
     * The save dialog is dismissed the same way on either outcome.
     */
    private void refreshSubscription(){
        logic.removeSubscription(logic.getSaveSubscription());
    }
}
