package amc.datamodel.trades;

import java.util.List;

import tradedata.OrderMessageDialog;

/** The trades that a trades list shows. */
public interface TradesDataModel {
    List<OrderMessageDialog> getTrades();
}
