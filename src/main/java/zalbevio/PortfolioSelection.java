package zalbevio;

/**
 * What the portfolio shows: the path of the account or partition the user picked
 * (e.g. "U123.Growth").
 */
public class PortfolioSelection {

    /** The user's current portfolio selection; none until one is made. */
    public static class Model {
        private PortfolioSelection m_current;

        public PortfolioSelection currentSelection() {
            return m_current;
        }

        public void select(PortfolioSelection selection) {
            m_current = selection;
        }
    }

    public static final Model MODEL = new Model();

    private String m_path;

    public PortfolioSelection(String path) {
        m_path = path;
    }

    public String getPath() {
        return m_path;
    }

    public void setPath(String path) {
        m_path = path;
    }
}
