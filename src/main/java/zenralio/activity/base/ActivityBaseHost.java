package zenralio.activity.base;

/**
 * A host that exposes its BaseLogic and says whether the header shows the Fyi button.
 */
public interface ActivityBaseHost {

    BaseLogic baseLogic();

    boolean showHeaderFyiButton();
}
