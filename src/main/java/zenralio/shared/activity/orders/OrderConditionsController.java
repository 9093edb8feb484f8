package zenralio.shared.activity.orders;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of an order on the ticket (the order goes out only when they are met); the
 * ticket's "remove conditions" dialog drops them all.
 */
public class OrderConditionsController {

    private final List<Object> m_conditions = new ArrayList<>();
    private boolean m_expanded;

    public List<Object> conditions() {
        return m_conditions;
    }

    public void removeAllConditions() {
        m_conditions.clear();
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
    }
}
