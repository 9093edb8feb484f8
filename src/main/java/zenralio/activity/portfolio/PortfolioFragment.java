package zenralio.activity.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;

import portfolio.Partition;
import portfolio.PartitionTotals;
import portfolio.PortfolioPosition;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;
import zenralio.shared.ui.table.TableContext;
import zenralio.shared.ui.table.TableModel;

import portfolio.columns.MarketValueColumn;
import portfolio.columns.PositionColumn;
import rows.EditableRow;
import zalbevio.ZalbeVioType;

/**
 * The positions page of the portfolio: the account's totals over a list of the positions (symbol,
 * position, market value, unrealized P&L) that the session's portfolio subscription keeps up to
 * date, in the positions table (PortfolioTableAdapter). Pulling the list down asks the server for it
 * again (SortRefreshController). A tap on a position opens its contract, or does what the page
 * sets (setOnPositionClick).
 */
public class PortfolioFragment extends BasePortfolioFragment<PortfolioFragmentSubscription>
    implements PortfolioQuotesController.View, PortfolioTableContext, lists.ListHost {

  private TextView m_totals;
  private TextView m_empty;
  private SwipeRefreshLayout m_refresh;
  private SortRefreshController m_refreshController;
  private PositionsTable m_table;
  private OneWayScrollPaceableRecyclerView m_list;
  private java.util.function.Consumer<PortfolioPosition> m_onClick;

  /** What a tap on a position's row does (instead of opening the position's contract). */
  protected void setOnPositionClick(java.util.function.Consumer<PortfolioPosition> onClick) {
    m_onClick = onClick;
  }

  @Override
  public PortfolioFragmentSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... extraArguments) {
    return new PortfolioFragmentSubscription(new PortfolioQuotesController(), key);
  }

  @Override
  public void onCreateGuarded(Bundle savedInstanceState) {
    getOrCreateSubscription();
  }

  @Override
  public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.portfolio_positions_fragment, container, false);
    // the account the page shows, for a user with more than one to pick from
    initAccountChooser(view, true);
    m_totals = view.findViewById(R.id.portfolio_totals);
    m_empty = view.findViewById(R.id.portfolio_empty);
    m_refresh = view.findViewById(R.id.portfolio_refresh);
    final OneWayScrollPaceableRecyclerView list = view.findViewById(R.id.portfolio_positions);
    list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
    m_table = new PositionsTable(this);
    list.setAdapter(m_table);
    m_list = list;
    m_refreshController = new SortRefreshController(list, m_refresh) {
      @Override
      public android.app.Activity getActivity() {
        return PortfolioFragment.this.getActivity();
      }

      @Override
      public void onRefreshRequested() {
        super.onRefreshRequested();
        refresh();
      }
    };
    return view;
  }

  /** Another account was picked: the page shows that account's portfolio. */
  private final account.AccountListener m_accountListener = new account.AccountListenerAdapter() {
    @Override
    public void onAccountChanged() {
      runOnUi(() -> refresh());
    }
  };

  @Override
  public void onResumeGuarded() {
    control.AppConfig.instance().addAccountListener(m_accountListener);
  }

  @Override
  public void onPauseGuarded() {
    super.onPauseGuarded();
    control.AppConfig.instance().removeAccountListener(m_accountListener);
  }

  private PortfolioQuotesController controller() {
    final PortfolioFragmentSubscription subscription = getSubscription();
    return subscription != null ? (PortfolioQuotesController) subscription.getPortfolioController() : null;
  }

  /** Pull to refresh: the list is asked for again; the spinner stops when it arrives. */
  public void refresh() {
    final PortfolioQuotesController controller = controller();
    if (controller != null) {
      controller.refresh();
    } else if (m_refresh != null) {
      m_refresh.setRefreshing(false);
    }
  }

  @Override
  public void bindTable() {
    final PortfolioQuotesController controller = controller();
    if (controller != null) {
      controller.setView(this);
    }
  }

  @Override
  public void unbindTable() {
    final PortfolioQuotesController controller = controller();
    if (controller != null && controller.view == this) {
      controller.setView(null);
    }
  }

  @Override
  public void onPositionsChanged(final List<PortfolioPosition> positions) {
    runOnUi(() -> {
      if (m_table != null) {
        m_table.setPositions(positions);
      }
      if (m_empty != null) {
        m_empty.setVisibility(positions.isEmpty() ? View.VISIBLE : View.GONE);
      }
      if (m_refreshController != null) {
        m_refreshController.finishRefresh();
      }
    });
  }

  @Override
  public void onTotalsChanged(final Partition partition) {
    final PartitionTotals totals = partition.getDetails();
    runOnUi(() -> {
      if (m_totals != null) {
        m_totals.setText(getString(R.string.portfolio_totals_text, text(totals.marketValue()),
            text(totals.unrealizedPnl()), text(totals.dailyPnl())));
      }
    });
  }

  @Override
  public void onFailure(final String message) {
    runOnUi(() -> {
      if (m_refresh != null) {
        m_refresh.setRefreshing(false);
      }
      if (m_empty != null) {
        m_empty.setText(message);
        m_empty.setVisibility(View.VISIBLE);
      }
    });
  }

  private void runOnUi(Runnable r) {
    final android.app.Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(r);
    }
  }

  private static String text(String value) {
    return value != null ? value : "";
  }

  @Override
  public String loggerName() {
    return "PortfolioFragment";
  }

  // PortfolioTableContext: what the positions table reaches the page through

  @Override
  public android.app.Activity activity() {
    return getActivity();
  }

  @Override
  public BasePortfolioSubscription getBasePortfolioSubscription() {
    return getSubscription();
  }

  @Override
  public void onPositionItemClick(int position, EditableRow editableRow, PortfolioPosition positionDetails) {
    onPositionClickAction(positionDetails);
  }

  /** The rows shown are bound again from the table's rows. */
  @Override
  public void viewportSynch(boolean forceClear) {
    if (m_table != null) {
      m_table.refresh();
    }
  }

  @Override
  public int getViewportRowsCount() {
    return m_list != null ? m_list.getChildCount() : 0;
  }

  @Override
  public void onPositionClickAction(PortfolioPosition position) {
    if (m_onClick != null) {
      m_onClick.accept(position);
    } else if (getSubscription() != null) {
      getSubscription().openContractDetails(position, null);
    }
  }

  /** The positions table: instrument, position, market value and unrealized P&L, one row a position. */
  static class PositionsTable extends PortfolioTableAdapter {

    PositionsTable(TableContext context) {
      super(context, ZalbeVioType.PORTFOLIO, new TableModel(), 0, 0, 0, null);
      setColumns(Arrays.asList(new PortfolioInstrumentColumn(), PositionColumn.createColumn().column(),
          MarketValueColumn.createColumn().column(), new UnrealizedPlColumn()));
    }

    /** The leg rows when the table asks for them, else the positions row with a cell a column. */
    @Override
    public int getFixedRowLayout() {
      final int legRows = super.getFixedRowLayout();
      return legRows != 0 ? legRows : R.layout.portfolio_position_row;
    }

    void setPositions(List<PortfolioPosition> positions) {
      final List rows = getRows();
      rows.clear();
      for (PortfolioPosition position : positions) {
        rows.add(new PortfolioPositionRow(position));
      }
      refresh();
    }
  }
}
