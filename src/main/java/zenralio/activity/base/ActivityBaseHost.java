package zenralio.activity.base;

/**
 * A host that exposes its BaseActivityLogic and says whether the header shows the Fyi button.
 */
public interface ActivityBaseHost {

    BaseActivityLogic baseLogic();

    boolean showHeaderFyiButton();
}
