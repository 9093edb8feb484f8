/*
 * Declares an empty abstract class that has no members.
 */
package zenralio.activity.portfolio;

public abstract class AbstractPortfolioStub {
}
