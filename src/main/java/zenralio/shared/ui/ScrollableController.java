package zenralio.shared.ui;

/** A list or page whose scroll position is kept across screens. */
public interface ScrollableController {

    /** A scroll position: the first visible item and its offset. */
    class ScrollState {
        public final int position;
        public final int offset;

        public ScrollState(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return position + ":" + offset;
        }
    }

    ScrollState getScrollState();

    void restoreScrollState(ScrollState state);
}
