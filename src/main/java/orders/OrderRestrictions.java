package orders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Restrictions the rules put on an order: whether they block it, and the messages to show. */
public class OrderRestrictions {
    private final Boolean m_blocking;
    private final List<String> m_messages;

    public OrderRestrictions(Boolean blocking, List<String> messages) {
        m_blocking = blocking;
        m_messages = messages != null ? new ArrayList<>(messages) : Collections.<String>emptyList();
    }

    public Boolean isBlocking() {
        return m_blocking;
    }

    public List<String> getMessages() {
        return Collections.unmodifiableList(m_messages);
    }
}
