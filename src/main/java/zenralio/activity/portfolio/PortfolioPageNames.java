package zenralio.activity.portfolio;

/**
 * The pages of the portfolio screen. (Written by the framework part for the navigation API; the
 * portfolio part owns it and adds the pages.)
 */
public enum PortfolioPageNames {
    ;

    /** The page's name as stored in arguments and settings. */
    public String symbol() {
        return name();
    }
}
