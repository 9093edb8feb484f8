package zenralio.activity.contractdetails;

import android.content.Context;
import android.view.View;

import cells.PnlCell;

import colors.CellColors;

import control.AppConfig;
import control.Record;

import zenralio.app.R;
import zenralio.shared.ui.component.PrivacyDisplayMode;
import zenralio.shared.util.BaseUIUtil;

/**
 * Base of the holders of a contract's detail views: built over the container that holds the
 * views, or over a context when the holder finds its views elsewhere (e.g. in a toolbar).
 * A container holder shows the record's position cells (position, average price, market value,
 * daily/unrealized/realized P&L) that its layout has; update(record, type) fills them.
 */
public abstract class ContractDetailsHolder {
    public final int privacyBackgroundColor = CellColors.NO_COLOR;
    public final int addingToPositionBackgroundColor = CellColors.NO_COLOR;
    public final int pnlBackgroundColor = CellColors.NO_COLOR;
    public final int privacyTextColor;

    private final Context m_context;
    private final PnlCell m_positionCell;
    private final PnlCell m_avgPriceCell;
    private final PnlCell m_marketValueCell;
    private final PnlCell m_dailyPnlCell;
    private final PnlCell m_unrealizedPnlCell;
    private final PnlCell m_realizedPnlCell;
    private Record m_record;

    public ContractDetailsHolder(View container) {
        m_context = container.getContext();
        privacyTextColor = BaseUIUtil.getSignColor(null, m_context);
        m_positionCell = cell(container, R.id.position, R.string.POSITION, PrivacyDisplayMode.HIDE);
        m_avgPriceCell = cell(container, R.id.avg_px, R.string.AVG_PRICE, PrivacyDisplayMode.NORMAL);
        m_marketValueCell = cell(container, R.id.mkt_value, R.string.MARKET_VALUE, PrivacyDisplayMode.HIDE);
        m_dailyPnlCell = cell(container, R.id.daily_pnl, R.string.DAILY_PNL, PrivacyDisplayMode.HIDE);
        m_unrealizedPnlCell = cell(container, R.id.unrl_pnl, R.string.UNREALIZED_PNL, PrivacyDisplayMode.HIDE);
        m_realizedPnlCell = cell(container, R.id.rlzd_pnl, R.string.REALIZED_PNL, PrivacyDisplayMode.HIDE);
    }

    public ContractDetailsHolder(Context context) {
        m_context = context;
        privacyTextColor = BaseUIUtil.getSignColor(null, context);
        m_positionCell = m_avgPriceCell = m_marketValueCell = m_dailyPnlCell = m_unrealizedPnlCell = m_realizedPnlCell = null;
    }

    private static PnlCell cell(View container, int id, int titleId, PrivacyDisplayMode mode) {
        return container.findViewById(id) != null ? new PnlCell(container, id, titleId, mode) : null;
    }

    public Record getCurrentRecord() { return m_record; }

    public void bindRecord(Record record) { m_record = record; }

    public int viewType() { return 0; }

    public PnlCell positionCell() { return m_positionCell; }
    public PnlCell avgPriceCell() { return m_avgPriceCell; }
    public PnlCell marketValueCell() { return m_marketValueCell; }
    public PnlCell dailyPnlCell() { return m_dailyPnlCell; }
    public PnlCell unrealizedPnlCell() { return m_unrealizedPnlCell; }
    public PnlCell realizedPnlCell() { return m_realizedPnlCell; }

    /** P&L cells get a background by the position type; this holder keeps them plain. */
    public boolean isPnlBackgroundEnabled() { return false; }

    /** A complex strategy's P&L shows in the neutral colour, others by the value's sign. */
    public int pnlColor(boolean complexStrategy, String value) {
        return complexStrategy ? BaseUIUtil.getSignColor(null, m_context) : BaseUIUtil.getPnlColor(value, m_context);
    }

    /** Shows the record's position values; then the holder's record-dependent state follows (onRecordChanged). */
    public void update(Record record, int type) {
        bindRecord(record);
        if (record == null) {
            return;
        }
        updateCells(record, type, record.getFormattedPosition(), record.averagePrice(), record.marketValue(), record.dailyPnl(),
                record.unrealizedPnl(), record.costBasis(), record.realizedPnl());
        account.Account account = AppConfig.instance().currentAccount();
        onRecordChanged(account == null ? "" : account.accountCode(), false);
    }

    public void updateCells(Record record, int type, String position, String avgPrice, String marketValue, String dailyPnl,
                            String unrealizedPnl, String costBasis, String realizedPnl) {
        setCell(m_positionCell, position, null);
        setCell(m_avgPriceCell, avgPrice, null);
        setCell(m_marketValueCell, marketValue, null);
        boolean complex = type == 6;
        setCell(m_dailyPnlCell, dailyPnl, pnlColor(complex, dailyPnl));
        setCell(m_unrealizedPnlCell, unrealizedPnl, pnlColor(complex, unrealizedPnl));
        setCell(m_realizedPnlCell, realizedPnl, pnlColor(complex, realizedPnl));
    }

    private void setCell(PnlCell cell, String value, Integer color) {
        if (cell != null) {
            cell.setValue(value);
            if (color != null) {
                cell.setColors(color, CellColors.NO_COLOR);
            }
        }
    }

    /** The record of the account changed; holders update what depends on it. */
    public void onRecordChanged(String accountId, boolean fundsGranularity) {
    }
}
