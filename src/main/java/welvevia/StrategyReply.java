package welvevia;

import messages.ApiError;

/**
 * A reply of a strategy request: the message it came in and the rows read from it.
 */
public class StrategyReply {
    public final ApiError m_message;
    public final StrategyRows m_rows;

    public StrategyReply(ApiError message, StrategyRows rows) {
        m_message = message;
        m_rows = rows;
    }

    public ApiError message() {
        return m_message;
    }

    /** The rows of the reply. */
    public StrategyRows rows() {
        return m_rows;
    }

    @Override
    public String toString() {
        return "StrategyReply [m_rows=" + rows() + "]";
    }
}
