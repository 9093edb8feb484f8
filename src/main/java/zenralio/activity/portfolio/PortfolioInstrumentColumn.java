package zenralio.activity.portfolio;

/**
 * The portfolio table's own instrument column. Like columns.InstrumentColumn, the portfolio sorts
 * it on the server by instrument (PortfolioTableAdapter.onSort).
 */
public interface PortfolioInstrumentColumn {
}
