package model;

import orders.OrderEntry;

/** A row of an orders or positions list: its symbol and the order it shows. */
public interface OrderRow {
    String symbol();

    OrderEntry entry();
}
