package zenralio.shared.activity.base;

/**
 * Navigation contract with a single operation: returning along the back stack.
 */
public interface BackStackNavigator {

    /** Pops to the most recently entered element. */
    public void popBackStack();


}
