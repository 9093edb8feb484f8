package calraria;

/**
 * The range of columns visible at the current horizontal offset. An empty table gives a first
 * index greater than the last.
 */
public interface TableLayoutHorizontalWindowProvider {
    int firstVisibleIndex();

    int lastVisibleIndex();

    /** Pixel position, relative to the row start, of the first visible column. */
    int windowOffset();

    /** Told after the offset changed, so the window is computed again. */
    void windowChanged();
}
