package zc;

import events.AppEvent;

/**
 * A message shown inside the app (e.g. a banner over the current screen) with an optional action
 * and a dismiss label. Built with {@link Builder}, which is itself the event handed to the app's
 * event queue.
 */
public class InAppMessage {
    public final int priority;
    public final int durationMs;
    public final String title;
    public final String text;
    public final String actionText;
    public final Runnable action;
    public final String dismissText;
    public final logging.Logger logger;

    InAppMessage(Builder b) {
        priority = b.priority;
        durationMs = b.durationMs;
        title = b.title;
        text = b.text;
        actionText = b.actionText;
        action = b.action;
        dismissText = b.dismissText;
        logger = b.logger;
    }

    /** Runs the action (the user tapped the action label). */
    public void runAction() {
        if (action != null) {
            action.run();
        }
    }

    public static class Builder implements AppEvent {
        final int priority;
        final int durationMs;
        final String title;
        final String text;
        String actionText;
        Runnable action;
        String dismissText;
        logging.Logger logger;

        /** priority: higher shows first; durationMs: how long the message stays. */
        public Builder(int priority, int durationMs, String title, String text) {
            this.priority = priority;
            this.durationMs = durationMs;
            this.title = title;
            this.text = text;
        }

        public Builder setActionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder setAction(Runnable action) {
            this.action = action;
            return this;
        }

        public Builder setDismissText(String dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public Builder setLogger(logging.Logger logger) {
            this.logger = logger;
            return this;
        }

        public InAppMessage build() {
            return new InAppMessage(this);
        }
    }
}
