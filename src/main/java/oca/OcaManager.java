package oca;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenralio.activity.orders.oca.OneCancelsAnotherGroupType;

/**
 * Keeps the orders staged for one one-cancels-another group while the user enters them: the
 * group's first (primary) order and the further ones, until the group is sent or dropped.
 */
public class OcaManager {

    private static final OcaManager INSTANCE = new OcaManager();

    private final List<OcaChildOrder> m_orders = new ArrayList<>();
    private String m_primaryOrderId;
    private OneCancelsAnotherGroupType m_groupType = OneCancelsAnotherGroupType.CancelWithBlock;

    public static OcaManager getInstance() {
        return INSTANCE;
    }

    public static OcaManager instance() {
        return INSTANCE;
    }

    /** The staged orders, in the order they were added. */
    public synchronized List<OcaChildOrder> getOrders() {
        return Collections.unmodifiableList(new ArrayList<>(m_orders));
    }

    public List<OcaChildOrder> stagedOrders() {
        return getOrders();
    }

    public synchronized void addStagedOrder(OcaChildOrder order) {
        if (order != null) {
            m_orders.add(order);
        }
    }

    /** The staged order with the given local id, or null. */
    public synchronized OcaChildOrder find(String localId) {
        for (OcaChildOrder o : m_orders) {
            if (localId != null && localId.equals(o.localId())) {
                return o;
            }
        }
        return null;
    }

    public synchronized void setPrimaryOrderId(String localId) {
        m_primaryOrderId = localId;
    }

    public synchronized String primaryOrderId() {
        return m_primaryOrderId;
    }

    /** What a fill does to the group's other orders. */
    public synchronized OneCancelsAnotherGroupType stagedGroupType() {
        return m_groupType;
    }

    public synchronized void setStagedGroupType(OneCancelsAnotherGroupType type) {
        m_groupType = type != null ? type : OneCancelsAnotherGroupType.CancelWithBlock;
    }

    /** Makes the order the group's first one (its local id is the primary id). */
    public synchronized void setPrimaryOrder(OcaChildOrder order) {
        if (order == null) {
            return;
        }
        m_primaryOrderId = order.localId();
        updatePrimaryOrder(order);
    }

    /** Replaces the staged order of the primary id by the given one (first in the group). */
    public synchronized void updatePrimaryOrder(OcaChildOrder order) {
        if (order == null) {
            return;
        }
        for (int i = 0; i < m_orders.size(); i++) {
            String id = m_orders.get(i).localId();
            if (id != null && id.equals(order.localId())) {
                m_orders.remove(i);
                break;
            }
        }
        m_orders.add(0, order);
    }

    /** The group's order being entered: the primary one, else the first staged, else null. */
    public synchronized OcaChildOrder currentOrder() {
        OcaChildOrder primary = find(m_primaryOrderId);
        return primary != null || m_orders.isEmpty() ? primary : m_orders.get(0);
    }

    /** Drops the staged order with the given local id; true when there was one. */
    public synchronized boolean remove(String localId) {
        OcaChildOrder order = find(localId);
        return order != null && m_orders.remove(order);
    }

    /** Drops the staged group. */
    public synchronized void clear() {
        m_orders.clear();
        m_primaryOrderId = null;
    }

    public void reset() {
        clear();
    }
}
