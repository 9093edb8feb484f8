package zenralio.activity.orders.orderconditions;

import java.util.List;

/**
 * An order's conditions as their JSON is stored with the order ({"conditions": {"items": [...]}}),
 * read with Gson.
 */
public class OrderConditionsMessage {
    private Conditions conditions;

    public Conditions getConditions() {
        return conditions;
    }

    public static class Conditions {
        private List<Object> items;

        public List<Object> getItems() {
            return items;
        }
    }
}
