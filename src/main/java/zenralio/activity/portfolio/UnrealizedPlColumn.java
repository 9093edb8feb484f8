package zenralio.activity.portfolio;

/**
 * The portfolio table's unrealized P&L column: the portfolio sorts it on the server by unrealized
 * P&L (PortfolioTableAdapter.onSort).
 */
public interface UnrealizedPlColumn {
}
