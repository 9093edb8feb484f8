package zenralio.activity.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import portfolio.Partition;
import portfolio.PartitionTotals;
import portfolio.PortfolioPosition;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;

/**
 * The positions page of the portfolio: the account's totals over a list of the positions (symbol,
 * position, market value, unrealized P&L) that the session's portfolio subscription keeps up to
 * date. Pulling the list down asks the server for it again (SortRefreshController).
 */
public class PortfolioFragment extends BasePortfolioFragment<PortfolioFragmentSubscription>
    implements PortfolioQuotesController.View {

  private TextView m_totals;
  private TextView m_empty;
  private SwipeRefreshLayout m_refresh;
  private SortRefreshController m_refreshController;
  private final PositionsAdapter m_adapter = new PositionsAdapter();

  /** What a tap on a position's row does (none by default). */
  protected void setOnPositionClick(java.util.function.Consumer<PortfolioPosition> onClick) {
    m_adapter.m_onClick = onClick;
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
    m_totals = view.findViewById(R.id.portfolio_totals);
    m_empty = view.findViewById(R.id.portfolio_empty);
    m_refresh = view.findViewById(R.id.portfolio_refresh);
    final OneWayScrollPaceableRecyclerView list = view.findViewById(R.id.portfolio_positions);
    list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
    list.setAdapter(m_adapter);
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
      m_adapter.setPositions(positions);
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

  /** One row a position: symbol, position and market value (the portfolio columns), unrealized P&L. */
  static class PositionsAdapter extends RecyclerView.Adapter<PositionsAdapter.Row> {
    private final portfolio.columns.SectionRow m_positionColumn =
        (portfolio.columns.SectionRow) portfolio.columns.PositionColumn.createColumn().column();
    private final portfolio.columns.SectionRow m_marketValueColumn =
        (portfolio.columns.SectionRow) portfolio.columns.MarketValueColumn.createColumn().column();
    private final List<PortfolioPosition> m_positions = new ArrayList<>();
    private java.util.function.Consumer<PortfolioPosition> m_onClick;

    void setPositions(List<PortfolioPosition> positions) {
      m_positions.clear();
      m_positions.addAll(positions);
      notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
      return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_position_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
      final PortfolioPosition p = m_positions.get(position);
      row.symbol.setText(text(p.getSymbol()));
      row.position.setText(m_positionColumn.formatValue(p));
      row.value.setText(m_marketValueColumn.formatValue(p));
      row.pnl.setText(text(p.getUnrealizedPnl()));
      if (m_onClick != null) {
        row.itemView.setOnClickListener(v -> m_onClick.accept(p));
      }
    }

    @Override
    public int getItemCount() {
      return m_positions.size();
    }

    static class Row extends RecyclerView.ViewHolder {
      final TextView symbol;
      final TextView position;
      final TextView value;
      final TextView pnl;

      Row(View view) {
        super(view);
        symbol = view.findViewById(R.id.portfolio_row_symbol);
        position = view.findViewById(R.id.portfolio_row_position);
        value = view.findViewById(R.id.portfolio_row_value);
        pnl = view.findViewById(R.id.portfolio_row_pnl);
      }
    }
  }
}
