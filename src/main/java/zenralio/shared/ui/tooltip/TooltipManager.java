package zenralio.shared.ui.tooltip;

/**
 * Entry point used by the login and order screens; builds tooltips like TooltipFactory.
 */
public class TooltipManager extends TooltipFactory {
    private static final TooltipManager INSTANCE = new TooltipManager();

    public static TooltipManager instance() {
        return INSTANCE;
    }

    public static TooltipManager getInstance() {
        return INSTANCE;
    }
}
