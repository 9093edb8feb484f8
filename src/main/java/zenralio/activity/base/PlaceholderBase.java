/*
 * Empty abstract class with no members; nothing in it runs.
 */
package zenralio.activity.base;

public abstract class PlaceholderBase {
}
