/*
 * A final class with no members, so it holds no order defaults here.
 */
package zenralio.shared.activity.orders;

public final class OrderDefaults {
}
