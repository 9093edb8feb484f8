/*
 * Concrete portfolio subscription whose ExpandedRowSubscription requests the inherited record
 * flags plus the average FX price column.
 */
package zenralio.activity.portfolio;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ExpandedRowSubscription;
import zenralio.shared.activity.base.StateSubscription;

import marketdata.ColumnIds;
import marketdata.IntFlags;

public class PortfolioFragmentSubscription extends BasePortfolioFragmentSubscription {

  public PortfolioFragmentSubscription(PortfolioQuotesController activity,
      BaseSubscription.SubscriptionKey subKey) {
    super(activity, subKey);
  }

  @Override
  public StateSubscription createSubscription() {
    return new ExpandedRowSubscription(this) {

      // Caches the combined flags; it stays null until getRecordFlags first runs.
      public IntFlags filter = null;

      @Override
      public String getSubscriptionName() {
        return "PortfolioFragmentSubscription.ExpandedRowSubscription";
      }

      @Override
      public IntFlags getRecordFlags() {
        // Built once, on the first call, by copying super's flags and adding AVG_FX_PRICE. Later
        // calls return the same instance, so later changes to the inherited flags are not seen.
        if (filter == null) {
          IntFlags flags = new IntFlags(super.getRecordFlags());
          flags.add(ColumnIds.AVG_FX_PRICE);
          filter = flags;
        }
        return filter;
      }
    };
  }

  @Override
  public String loggerName() {
    return "PortfolioFragmentSubscription";
  }
}
