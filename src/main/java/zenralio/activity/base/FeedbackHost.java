package zenralio.activity.base;

/**
 * A screen that can open the feedback form.
 */
public interface FeedbackHost {
    void startFeedbackForm();
}
