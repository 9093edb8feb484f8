/*
 * Runs the delayed resubscribe: it hides the resubscribe hourglass through the host, then
 * subscribes the owning order logic again.
 */
package zenralio.shared.activity.orders;

public class ResubscribeAction implements Runnable {
    public final ResubscribeTask task;

    public ResubscribeAction(ResubscribeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        OrderSubscriptionLogic2 logic = task.owner;
        logic.subscriptionHost.hideHourglass(logic.resubscribeHourglass);
        task.owner.subscribe();
    }
}
