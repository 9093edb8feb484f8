package zenralio.shared.activity.orders;

/**
 * A ticket field that attach controls hang on (the allocation method, the decision-maker drop-down).
 * The field shows or hides itself as the order allows; its attach controls are available only while it is shown.
 */
public abstract class AttachSource {

    private boolean m_visible = true;

    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    public boolean isVisible() {
        return m_visible;
    }
}
