package viewport;

/**
 * The range of list positions currently on screen, kept so that only those rows are subscribed
 * to market data.
 */
public interface ViewPortDataHolder {
    int getFirstVisiblePosition();

    void setFirstVisiblePosition(int position);

    int getLastVisiblePosition();

    void setLastVisiblePosition(int position);
}
