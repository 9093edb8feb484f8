package zenralio.activity.portfolio;

import zenralio.activity.base.BaseFragment;

/**
 * A portfolio page: its subscription binds and unbinds the page's table along with the page.
 */
public abstract class BasePortfolioFragment<T extends BasePortfolioFragmentSubscription> extends BaseFragment<T> {

  /** The subscription was bound to the page: show its data in the table. */
  public abstract void bindTable();

  /** The subscription leaves the page: the table stops showing its data. */
  public abstract void unbindTable();

  /** A row holder of the page's table that wants to know when its row comes into view. */
  public interface AttachAwareHolder {
    void onAttached();
  }
}
