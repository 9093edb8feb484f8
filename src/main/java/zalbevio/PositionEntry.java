package zalbevio;

import java.util.Map;

import portfolio.PortfolioPosition;

/**
 * One row of a portfolio's list: its position (null until the server sent the row) and whether
 * the row lies in the live area around the viewport. Rows with data are kept in the storage's map
 * by position id.
 */
public class PositionEntry {

	public PortfolioPosition m_position;
	public boolean m_live;

	public PositionEntry(final PortfolioPosition position, final boolean live, final Map positionsById) {
		m_position = position;
		m_live = live;
		register(position, positionsById);
	}

	private void register(final PortfolioPosition position, final Map positionsById) {
		if (position != null && positionsById != null) {
			positionsById.put(position.getId(), this);
		}
	}

	public PortfolioPosition getPosition() {
		return m_position;
	}

	public void setPosition(final PortfolioPosition position) {
		m_position = position;
	}

	public boolean isLive() {
		return m_live;
	}

	public void setLive(final boolean live) {
		m_live = live;
	}

	/** A row is active once it is live and holds data. */
	public boolean isActive() {
		return m_live && m_position != null;
	}

	public void updateFrom(final PortfolioPosition position, final Map positionsById) {
		m_position = position;
		register(position, positionsById);
	}

	public String getKey() {
		return m_position == null ? null : m_position.getConidEx();
	}

	public PortfolioPosition getPayload() {
		return m_position;
	}

	@Override
	public String toString() {
		return "PositionEntry[" + m_position + ", live=" + m_live + "]";
	}
}
