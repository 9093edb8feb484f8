/*
 * Defines a single method that switches to a named portfolio page and returns a boolean.
 */
package zenralio.activity.portfolio;

public interface PortfolioPageSwitcher {
  boolean switchToPortfolioPage(PortfolioPageNames portfolioPage, boolean closeIfNoSwitch);
}
