package calraria;

/**
 * The shared horizontal scroll offset of a table (0 or negative, in pixels).
 */
public interface TableHorizontalOffsetProvider {
    int getHorizontalOffset();

    void setHorizontalOffset(int offset);

    /** Told after the offset changed, or after the rows moved vertically. */
    void offsetChanged();
}
