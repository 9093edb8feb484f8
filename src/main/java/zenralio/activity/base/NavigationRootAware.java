/*
 * A navigation node that decides for itself whether it is the root.
 */
package zenralio.activity.base;

public interface NavigationRootAware extends NavigationNode {

    boolean isNavigationRoot();

}
