package zalbevio;

import portfolio.PortfolioPosition;

/**
 * Rows of a portfolio that changed: their indices, and either their new data or the rows that
 * left the live area.
 */
public class PositionsChangedEvent {

	public final int[] m_indices;
	public final PortfolioPosition[] m_positions;
	public final int[] m_leftLiveArea;
	public final ZalbeVio m_source;

	public PositionsChangedEvent(final int[] indices, final PortfolioPosition[] positions) {
		m_indices = indices;
		m_positions = positions;
		m_leftLiveArea = null;
		m_source = null;
	}

	public PositionsChangedEvent(final int[] indices, final int[] leftLiveArea, final ZalbeVio source) {
		m_indices = indices;
		m_positions = null;
		m_leftLiveArea = leftLiveArea;
		m_source = source;
	}

	public int[] getIndices() {
		return m_indices;
	}

	public PortfolioPosition[] getPositions() {
		return m_positions;
	}

	public int[] getLeftLiveArea() {
		return m_leftLiveArea;
	}

	public ZalbeVio getSource() {
		return m_source;
	}
}
