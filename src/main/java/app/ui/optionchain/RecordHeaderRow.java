/*
 * Fills an option chain's header row with the symbol and exchange and keeps the exchange current.
 * The constructor sets both texts and their descriptions, and installs an ExitStrategyController,
 * with this row as listener for the header columns, when the combo state has none.
 * updateFromRecord posts the exchange change through the chain view's runOnUiThread so the
 * TextView is changed on the UI thread. A click is forwarded to the chain view's onRowClicked.
 */
package app.ui.optionchain;

import android.view.View;
import android.widget.TextView;

import q7.ExitStrategyController;
import control.RecordListener;
import app.resources.ids.ViewIds;
import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.util.BaseUIUtil;
import control.Record;
import marketdata.ColumnIds;
import marketdata.IntFlags;

public class RecordHeaderRow
  implements RecordListener, View.OnClickListener
{
  /**
   * Shared by all instances; names the three columns handed to the controller.
   */
  public static final IntFlags headerColumns = new IntFlags(ColumnIds.SYMBOL, ColumnIds.EXCHANGE, ColumnIds.DESCRIPTION);
  public final OptionChainView chainView;

  public final View container;
  public final TextView exchangeText;

  public RecordHeaderRow(OptionChainView chainView, View contentView, Record record, String symbol)
  {
    this.chainView = chainView;
    this.container = contentView.findViewById(ViewIds.header_row);
    // exchangeText shows the record's exchange, and updateFromRecord rewrites it.
    this.exchangeText = container.findViewById(ViewIds.header_exchange);

    TextView symbolView = container.findViewById(ViewIds.header_symbol);
    BaseUIUtil.setDescriptionByMode(symbolView, symbol, "SYMBOL");
    symbolView.setText(BaseUIUtil.wrapTextForDirection(symbol));

    String exchange = record.getExchange();
    BaseUIUtil.setDescriptionByMode(this.exchangeText, exchange, "EXCHANGE");
    this.exchangeText.setText(exchange);

    ComboState comboState = chainView.getSubscription();
    setSelected(comboState.isEditable());
    // A controller already present is kept, so only the first header row built for a combo state
    // becomes its listener through this path.
    if (comboState.getRecordController() == null) {
      comboState.setRecordController(new ExitStrategyController(this, headerColumns));
    }
  }

  @Override
  public void onClick(View view)
  {
    chainView.onRowClicked();
  }

  public void setSelected(boolean selected) {}

  @Override
  public void updateFromRecord(final Record record)
  {
    // record is final so the Runnable can read it, and the exchange is read when the Runnable
    // runs, not when the update arrives.
    chainView.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        String str = record.getExchange();
        RecordHeaderRow.this.exchangeText.setText(str);
      }
    });
  }

}
