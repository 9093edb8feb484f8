package orders;

/** How the quantity row steps: the texts of its increment and of one step. */
public class QuantityFormat {
    private final String m_incrementText;
    private final String m_stepText;

    public QuantityFormat(String incrementText, String stepText) {
        m_incrementText = incrementText;
        m_stepText = stepText;
    }

    public String getIncrementText() {
        return m_incrementText;
    }

    public String getStepText() {
        return m_stepText;
    }
}
