package n;

/** Colours of the chart screens. */
public final class ChartTheme {

    /** The chart's background (also behind the order ticket's chart trader pane). */
    public static final int BACKGROUND = 0xFF121212;

    private ChartTheme() {
    }
}
