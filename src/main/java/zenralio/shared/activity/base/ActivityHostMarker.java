/*
 * Empty abstract class with no members, state or behavior.
 */
package zenralio.shared.activity.base;

public abstract class ActivityHostMarker
{
}
