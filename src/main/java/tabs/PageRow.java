package tabs;

import app.keys.KeyedItem;
import zenralio.activity.portfolio.PortfolioPageNames;
import zenralio.shared.ui.table.TableRow;

/**
 * A row of the portfolio tab editor: one page, ticked while it is shown. The fixed first page has
 * no box and is always shown.
 */
public class PageRow extends TableRow implements KeyedItem {
    private final PortfolioPageNames m_page;

    public PageRow(PortfolioPageNames page, boolean hidden) {
        m_page = page;
        setSelected(!hidden || page.isFixed());
        setSelectable(!page.isFixed());
    }

    @Override
    public void setSelected(boolean selected) {
        if (isSelectable()) {
            super.setSelected(selected);
        }
    }

    @Override
    public String getKey() {
        return m_page.symbol();
    }

    public String getTitle() {
        return m_page.title();
    }

    public boolean isHidden() {
        return !isSelected();
    }

    public boolean getHasCheckBox() {
        return isSelectable();
    }

    /**
     * The editor keeps its rows' ticks in its saved state under "delete" and reads them back as
     * the selected pages, so a ticked row is what is kept.
     */
    @Override
    public boolean isMarkedForDelete() {
        return isSelected();
    }
}
