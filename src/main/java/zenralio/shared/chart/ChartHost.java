package zenralio.shared.chart;

import control.PositionEventType;
import control.Record;

import orders.OrderEntry;

import zenralio.shared.activity.base.ChartActivity;

/**
 * A screen that shows a chart full size (ChartLogic runs it): it gives the chart its
 * subscription and painter, gets the record's updates and opens the order tickets the chart asks.
 */
public interface ChartHost extends ChartActivity.PaintCallbackProvider {

    IChartSubscription getISubscription();

    /** The chart's space changed. */
    void updateChartSize();

    void updateFromRecord(Record record);

    /** Tells the app that data arrived (the screens waiting for data go on). */
    void baseNotifyOnData();

    /** Asks for read-write mode (orders need it). */
    void startRoRwSwitch();

    /** Edits the order of a trader line. */
    void openOrderEditActivity(OrderEntry order);

    /** Edits the order at a price, or opens a new order of the side at the price (no order). */
    void openOrderEditActivity(Double price, OrderEntry order, PositionEventType defaultOrderSide);

    boolean darkTheme();
}
