package zenralio.shared.ui.component;

/**
 * Listener for changes of a wheel's current item.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
