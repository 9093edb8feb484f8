/*
 * Extends the table context with the portfolio calls the adapter and fragments use: subscription
 * access, key creation, position clicks, viewport sync and the viewport row count.
 */
package zenralio.activity.portfolio;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.table.TableContext;

import portfolio.PortfolioPosition;

import rows.EditableRow;

public interface PortfolioTableContext extends TableContext {
  BasePortfolioSubscription getBasePortfolioSubscription();

  BaseSubscription.SubscriptionKey createSubscriptionKey();

  void onPositionItemClick(int position, EditableRow editableRow, PortfolioPosition positionDetails);

  void viewportSynch(boolean forceClear);

  int getViewportRowsCount();

  void onPositionClickAction(PortfolioPosition position);
}
