package zenralio.shared.ui.component;

/**
 * Callback that receives a single boolean value.
 */
public interface BooleanListener {
    void onValueChanged(boolean b);
}
