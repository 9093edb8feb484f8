package refresh;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;

/**
 * Pull to refresh of a list: a pull on the swipe layout asks the subclass for a refresh
 * (onRefreshRequested); the subclass stops the spinner when the new data is in (stopRefreshing).
 * A banner view, when set, shows the subclass's banner text.
 */
public abstract class PullToRefreshController implements SwipeRefreshLayout.OnRefreshListener {

  public final OneWayScrollPaceableRecyclerView recyclerView;
  public final SwipeRefreshLayout swipeRefreshLayout;
  public TextView bannerView;

  public PullToRefreshController(OneWayScrollPaceableRecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setOnRefreshListener(this);
    }
  }

  @Override
  public void onRefresh() {
    onRefreshRequested();
  }

  /** The user pulled the list down. */
  public abstract void onRefreshRequested();

  /** The text of the banner; none by default. */
  public String getBannerText() {
    return null;
  }

  public void setBannerView(TextView bannerView) {
    this.bannerView = bannerView;
    invalidateBanner();
  }

  /** Shows the current banner text in the banner view. */
  public void invalidateBanner() {
    if (bannerView != null) {
      bannerView.setText(getBannerText());
    }
  }

  public void setSwipeEnabled(boolean enabled) {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setEnabled(enabled);
    }
  }

  public void stopRefreshing() {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }
}
