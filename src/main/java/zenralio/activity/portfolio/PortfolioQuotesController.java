/*
 * Keeps the positions and the account totals from the session's portfolio subscription and hands
 * them to whichever View is bound. The listener's callbacks change the positions list while
 * holding its lock, then pass the view a copy of it. Totals come from account partitions, either
 * in a full snapshot or in partition updates. setView sends the current state right away. sortBy
 * only works after subscribe has stored a portfolio, and refresh runs unsubscribe and then
 * subscribe.
 */
package zenralio.activity.portfolio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import control.AppConfig;
import portfolio.Partition;
import portfolio.PortfolioPosition;
import zalbevio.BaseLogic;
import zalbevio.PortfolioListenerAdapter;
import zalbevio.ZalbeVio;
import zalbevio.ZalbeVioType;
import zenralio.shared.persistent.PersistentSettings;

/**
 * The data of the portfolio page: the positions and the account's totals of the session's
 * portfolio subscription (zalbevio.ZalbeVio of type PORTFOLIO), kept for the page and passed to
 * its view when they change.
 */
public class PortfolioQuotesController implements QuotesSubscriptionListener {

  /** The page's view of the data. */
  public interface View {
    void onPositionsChanged(List<PortfolioPosition> positions);

    void onTotalsChanged(Partition totals);

    void onFailure(String message);
  }

  public final ZalbeVioType type;
  /**
   * Every read and write of this list holds its own lock, and views only ever receive copies made
   * by getPositions.
   */
  public final List<PortfolioPosition> positions = new ArrayList<>();
  /**
   * Volatile because the listener callbacks write these fields while the page's view may read or
   * replace them on another thread.
   */
  public volatile Partition totals;
  public volatile View view;
  public ZalbeVio portfolio;

  private final PortfolioListenerAdapter listener = new PortfolioListenerAdapter() {
    @Override
    public void onPortfolio(ZalbeVio source, PortfolioPosition[] rows, int viewportStart, boolean isTeamFolder) {
      // A full list replaces the whole positions list, and setPositions drops any null entries.
      setPositions(Arrays.asList(rows));
      // A full list comes with the partition tree of the session's snapshot.
      final List partitions = ZalbeVio.getSnapshotPartitions();
      if (partitions != null) {
        for (Object partition : partitions) {
          // Only account partitions become totals here, and if the snapshot holds several, the
          // last one wins.
          if (((Partition) partition).isAccount()) {
            setTotals((Partition) partition);
          }
        }
      }
    }

    @Override
    public void onPositionChanged(ZalbeVio source, PortfolioPosition position, int pos) {
      synchronized (positions) {
        // An index outside the list is ignored, but the view is still notified with the unchanged
        // list.
        if (pos >= 0 && pos < positions.size()) {
          positions.set(pos, position);
        }
      }
      notifyPositions();
    }

    @Override
    public void onPositionAdded(ZalbeVio source, PortfolioPosition position, int pos) {
      synchronized (positions) {
        // The index is clamped to the valid range. With 2 positions, pos -3 inserts at 0 and pos 9
        // appends at 2.
        positions.add(Math.min(Math.max(pos, 0), positions.size()), position);
      }
      notifyPositions();
    }

    @Override
    public void onPositionRemoved(ZalbeVio source, int pos) {
      synchronized (positions) {
        if (pos >= 0 && pos < positions.size()) {
          positions.remove(pos);
        }
      }
      notifyPositions();
    }

    @Override
    public void onPartitionChanged(ZalbeVio source, Partition partition) {
      setTotals(partition);
    }

    @Override
    public void fail(String message, boolean isAuth) {
      // The field is read once, so a setView(null) from another thread can't make the call land on
      // null after the check.
      final View v = view;
      if (v != null) {
        v.onFailure(message);
      }
    }
  };

  public PortfolioQuotesController() {
    this(ZalbeVioType.PORTFOLIO);
  }

  public PortfolioQuotesController(ZalbeVioType type) {
    this.type = type;
  }

  @Override
  public void subscribe() {
    final ZalbeVio p = AppConfig.instance().portfolio(type);
    portfolio = p;
    p.addListener(listener);
    // The list starts sorted by instrument, in the stored direction.
    final PersistentSettings settings = PersistentSettings.instance;
    final BaseLogic sort = BaseLogic.INSTRUMENT;
    final boolean descending = settings != null && settings.isPortfolioSortDescending();
    final boolean inverted = settings != null && settings.isPortfolioSortInverted();
    p.initialize(null, -1, -1, null, sort, descending, inverted, -1, -1, null, null, null, null, null, null);
  }

  @Override
  public void unsubscribe() {
    final ZalbeVio p = portfolio;
    if (p != null) {
      p.removeListener(listener);
    }
  }

  @Override
  public boolean sortBy(BaseLogic order, boolean descending, boolean inverted, boolean manual) {
    final ZalbeVio p = portfolio;
    // Returns false when subscribe has not run yet or the portfolio has no subscription, and the
    // header's order is then not applied.
    if (p == null || p.m_subscription == null) {
      return false;
    }
    p.sortPortfolio(order, descending, inverted);
    return true;
  }

  /** Asks the server for the whole list again (pull to refresh). */
  public void refresh() {
    // Removing the listener first means the previous portfolio stops calling it before subscribe
    // registers it again.
    unsubscribe();
    subscribe();
  }

  public List<PortfolioPosition> getPositions() {
    synchronized (positions) {
      return new ArrayList<>(positions);
    }
  }

  public Partition getTotals() {
    return totals;
  }

  public void setView(View view) {
    this.view = view;
    if (view != null) {
      // Replaying the current positions and totals means a view bound late shows data without
      // waiting for the next update.
      notifyPositions();
      if (totals != null) {
        view.onTotalsChanged(totals);
      }
    }
  }

  void setPositions(List<PortfolioPosition> rows) {
    synchronized (positions) {
      positions.clear();
      for (PortfolioPosition p : rows) {
        if (p != null) {
          positions.add(p);
        }
      }
    }
    notifyPositions();
  }

  void setTotals(Partition partition) {
    // The account's partition holds the totals of the whole list.
    if (partition != null && (partition.isAccount() || totals == null)) {
      totals = partition;
      final View v = view;
      if (v != null) {
        v.onTotalsChanged(partition);
      }
    }
  }

  private void notifyPositions() {
    final View v = view;
    if (v != null) {
      v.onPositionsChanged(getPositions());
    }
  }
}
