package orders;

import java.util.ArrayList;

/** The order types that the rules of a contract allow, in the rules' order. */
public class OrderTypeList extends ArrayList<Order> {

    /** The order of the given type in the list, or null. */
    public Order find(OrderTypeToken token) {
        for (Order order : this) {
            if (order.getToken() == token) {
                return order;
            }
        }
        return null;
    }

    public boolean contains(OrderTypeToken token) {
        return find(token) != null;
    }
}
