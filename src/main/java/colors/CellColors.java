package colors;

import android.graphics.Color;

/** Colours of table and detail cells: NO_COLOR leaves a cell without a background. */
public final class CellColors {
    public static final int NO_COLOR = Color.TRANSPARENT;

    private CellColors() {
    }
}
