/*
 * An empty final class with no fields or methods.
 */
package zenralio.activity.fyi;

public final class FyiStubHolder {
}
