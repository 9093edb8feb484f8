package orders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One time in force that the order rules offer, at its place in the rules' list. The rules give it
 * as "TIF" or "TIF:TYPE,TYPE:OPTION,OPTION": the order types it is limited to (none listed: every
 * type) and its options.
 */
public class OrderForm implements java.io.Serializable {
    private static final List<OrderConstants> KNOWN = Arrays.asList(OrderConstants.DEFAULT, OrderConstants.GTC,
            OrderConstants.PREFERRED, OrderConstants.OVERNIGHT, OrderConstants.OVERNIGHT_PLUS_DAY, OrderConstants.OVERNIGHT_NEXT_DAY);

    private final OrderConstants m_tif;
    private final int m_index;
    private final List<OrderTypeToken> m_orderTypes = new ArrayList<>();
    private final List<String> m_options = new ArrayList<>();

    public OrderForm(String token, int index) {
        String[] parts = (token == null ? "" : token).split(":", -1);
        m_tif = find(parts[0]);
        m_index = index;
        if (parts.length > 1) {
            for (String type : parts[1].split(",")) {
                if (!type.trim().isEmpty()) {
                    m_orderTypes.add(OrderTypeToken.fromKey(type.trim()));
                }
            }
        }
        if (parts.length > 2) {
            for (String option : parts[2].split(",")) {
                if (!option.trim().isEmpty()) {
                    m_options.add(option.trim());
                }
            }
        }
    }

    public OrderForm(OrderConstants tif) {
        m_tif = tif;
        m_index = 0;
    }

    private static OrderConstants find(String code) {
        for (OrderConstants c : KNOWN) {
            if (c.code().equalsIgnoreCase(code == null ? "" : code.trim())) {
                return c;
            }
        }
        return null;
    }

    /** Whether the token names a time in force the app knows. */
    public static boolean isKnown(String token) {
        return token != null && find(token.split(":", -1)[0]) != null;
    }

    /** The form of the default time in force (day). */
    public static OrderForm createDefault() {
        return new OrderForm(OrderConstants.DEFAULT_TIF);
    }

    public static boolean isEmpty(OrderForm form) {
        return form == null || form.m_tif == null;
    }

    public OrderConstants tif() { return m_tif; }
    /** The time in force (the impact ticket's name for it). */
    public OrderConstants getType() { return m_tif; }
    public OrderConstants constants() { return m_tif; }
    /** The time in force, as the ticket's time-in-force picker (app.orders.ui.BriteZa2) reads it. */
    public OrderConstants getTimeInForce() { return m_tif; }
    public int index() { return m_index; }
    /** The order types this time in force is limited to; empty: every type. */
    public List<OrderTypeToken> orderTypes() { return Collections.unmodifiableList(m_orderTypes); }
    public List<String> options() { return Collections.unmodifiableList(m_options); }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrderForm && ((OrderForm) o).m_tif == m_tif;
    }

    @Override
    public int hashCode() {
        return m_tif == null ? 0 : m_tif.hashCode();
    }

    @Override
    public String toString() {
        return m_tif == null ? "" : m_tif.code();
    }
}
