package zenralio.shared.chart;

import control.PositionEventType;

import orders.OrderEntry;

/**
 * A price line over the chart: an order's price (with the order), or a price the user may trade
 * at (without one, with the side a new order gets).
 */
public class ChartTraderLine {
    private final double m_price;
    private final OrderEntry m_order;
    private final Long m_contractId;
    private final PositionEventType m_side;

    public ChartTraderLine(double price, OrderEntry order, Long contractId, PositionEventType side) {
        m_price = price;
        m_order = order;
        m_contractId = contractId;
        m_side = side;
    }

    public double price() {
        return m_price;
    }

    public OrderEntry order() {
        return m_order;
    }

    public Long contractId() {
        return m_contractId;
    }

    public PositionEventType side() {
        return m_side;
    }

    @Override
    public String toString() {
        return "ChartTraderLine[price=" + m_price + ", order=" + m_order + ", side=" + (m_side != null ? m_side.code : null) + "]";
    }
}
