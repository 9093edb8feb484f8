/*
 * Wraps one PortfolioPosition so that the positions table can hold it as an editable row. Every
 * text the row gives is read from the wrapped position when it is asked for: the symbol serves as
 * primary text, display text and label, and the contract description serves as secondary text and
 * description. The security type comes from the position's security type code.
 */
package zenralio.activity.portfolio;

import android.content.Context;

import app.contracts2.SecurityType;
import legs.ClickIgnoreWhilePendingListener;
import portfolio.PortfolioItem;
import portfolio.PortfolioPosition;
import rows.EditableRow;

/** A row of the positions table (PortfolioTableAdapter): one position of the portfolio. */
public class PortfolioPositionRow extends EditableRow implements PortfolioItem, ClickIgnoreWhilePendingListener {

    /**
     * Set once by the constructor and never changed, so the row shows whichever position it was
     * built with.
     */
    private final PortfolioPosition m_position;

    /**
     * There is no null check, so a null position makes the first getter throw a
     * NullPointerException.
     */
    public PortfolioPositionRow(PortfolioPosition position) {
        m_position = position;
    }

    @Override
    public PortfolioPosition getPosition() {
        return m_position;
    }

    @Override
    public String getPrimaryText() {
        return m_position.getSymbol();
    }

    @Override
    public CharSequence getDisplayText(Context context) {
        return m_position.getSymbol();
    }

    @Override
    public String getLabel() {
        return m_position.getSymbol();
    }

    @Override
    public String getId() {
        return m_position.getId();
    }

    @Override
    public String getSecondaryText() {
        return m_position.getContractDescription();
    }

    /**
     * Always true, so the table never greys out a position row.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public SecurityType getSecurityType() {
        return SecurityType.fromCode(m_position.getSecType());
    }

    @Override
    public String getDescription() {
        return m_position.getContractDescription();
    }

    /**
     * Always true, so no position row is hidden.
     */
    @Override
    public boolean isVisible() {
        return true;
    }
}
