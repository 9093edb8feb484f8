package zenralio.activity.base;

/**
 * The screen logic of the classic (non-impact) app variant.
 */
public class DefaultActivityLogic extends BaseActivityLogic {

    public DefaultActivityLogic(ActivityHost host) {
        super(host);
    }
}
