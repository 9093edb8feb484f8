/*
 * Empty abstract base class with no members for subclasses to extend.
 */
package zenralio.shared.activity.base;

public abstract class LifecycleBase {

}
