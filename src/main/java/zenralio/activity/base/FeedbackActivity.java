/*
 * An activity offering a feedback button and form; the description prefix defaults to null.
 */
package zenralio.activity.base;

public interface FeedbackActivity extends FeedbackAware {

    void setupFeedbackListeners();

    boolean showFeedbackButton();

    void startFeedbackForm();

    default String feedbackDescriptionPrefix() {
        return null;
    }
}
