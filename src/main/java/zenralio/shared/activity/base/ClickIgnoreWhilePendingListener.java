package zenralio.shared.activity.base;

/**
 * State flags of a screen whose checks the subclass chooses (see {@link ActivityStates}).
 */
public class ClickIgnoreWhilePendingListener extends ActivityStates {

    public ClickIgnoreWhilePendingListener(Object owner) {
        super(owner);
    }
}
