package columns;

/**
 * The instrument column of a positions table. The portfolio sorts it on the server by instrument
 * (PortfolioTableAdapter.onSort), not by the column's cell texts.
 */
public interface InstrumentColumn {
}
