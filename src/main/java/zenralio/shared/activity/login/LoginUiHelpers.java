/*
 * Declares an empty abstract class with no members.
 */
package zenralio.shared.activity.login;

public abstract class LoginUiHelpers {
}
