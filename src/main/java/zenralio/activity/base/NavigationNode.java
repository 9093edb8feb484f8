/*
 * Marker type; CollapseManager treats such nodes as navigation roots by default.
 */
package zenralio.activity.base;

public interface NavigationNode {
}
