/*
 * Declares an empty final class that has no members.
 */
package zenralio.activity.portfolio;

public final class PortfolioStub {
}
