package n;

/** Colours of the chart screens. */
public final class ChartTheme {

    /** The order ticket's chart trader pane, which lies over the ticket's fields: see-through, so that they show
     *  (the open pane blends it with grey, a dim over the ticket). */
    public static final int BACKGROUND = 0x00121212;

    private ChartTheme() {
    }
}
