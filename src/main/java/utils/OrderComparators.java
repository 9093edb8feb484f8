/*
 * Compares order records by where they sit in the chains formed by their tickets. The first
 * compare indexes the list by order id and, through assignLevels, stores on each indexed record
 * its chain of ancestor ids and a level; later calls reuse that cache. Results come from
 * compareByPriority, applied to the records themselves or to the ancestors where their chains
 * meet, with the filled state of the pair choosing the case.
 */
package utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import common.ValueUtils;

public abstract class OrderComparators {
    /**
     * The list is held by reference and the index built from it on the first compare is never
     * rebuilt, so records added or changed afterwards are not reflected.
     */
    public static ItemComparator ofList(final List orders) {
        return new OrderDepthComparator(orders);
    }

    public static class OrderDepthComparator implements ItemComparator {
        public final List orders;
        public Hashtable indexByOrderId;

        public OrderDepthComparator(final List orders) {
            this.orders = orders;

        }

        // Stores for each order the chain of parent tickets and its depth in that chain, capped at 2.
        public static void assignLevels(final Hashtable index) {
            // Example: C's ticket is B, B's ticket is A, A has no ticket, all indexed; C gets path
            // [B, A] and level 2, B gets [A] and level 1, A keeps a null path and level 0.
            if (index == null) return;
            final ItemList orders = new ItemList(10);

            for (final Enumeration en = index.keys(); en.hasMoreElements(); ) {
                final OrderRecord order = (OrderRecord) index.get((Long) en.nextElement());
                order.setStatus(0);
                order.setOrderIds(null);
                orders.removeAllElements();
                Long ticket = order.getTicket();
                for (; ticket != null; ) {
                    orders.add(ticket);
                    final OrderRecord parent = (OrderRecord) index.get(ticket);
                    // The walk stops at the first ticket with no indexed record, so that id, when
                    // present, is the last path element.
                    ticket = parent == null ? null : parent.getTicket();
                }
                if (orders.size() > 0) {
                    final Long[] path = new Long[orders.size()];
                    orders.toArray(path);
                    order.setOrderIds(path);
                    int l = path.length;
                    // Drops the unindexed last element from the count; a path [B, X] with X
                    // missing gives level 1.
                    if (index.get(path[l - 1]) == null) l--;
                    order.setStatus(Math.min(2, l));
                }
            }
        }

        public int compareByPriority(final OrderRecord o1, final OrderRecord o2) {
            int result;
            // A higher parent id sorts first, a missing parent counting as 0; under the same
            // parent the higher order id sorts first. Parents 5 and 7 return 1, placing o1 after
            // o2.
            final long id1 = o1.getParentOrderId() == null ? 0 : o1.getParentOrderId().longValue();
            final long id2 = o2.getParentOrderId() == null ? 0 : o2.getParentOrderId().longValue();
            if (id1 == id2) {
                final long oid1 = o1.orderId().longValue();
                final long oid2 = o2.orderId().longValue();
                result = oid1 == oid2 ? 0 : (oid1 < oid2 ? 1 : -1);
            } else result = id1 < id2 ? 1 : -1;
            return result;
        }

        // Returns the outermost ancestor of the chain that is present in the index, or the order itself.
        public final OrderRecord findAncestor(final OrderRecord o) {
            final Long[] ids = o.getOrderIds();
            if (ids == null) return o;
            OrderRecord result = o;
            // Scans from the outermost id inward, so an unindexed outermost id falls through to
            // the next one.
            for (int i = ids.length - 1; i > -1; i--) {
                final OrderRecord order = (OrderRecord) indexByOrderId.get(ids[i]);
                if (order != null) {
                    result = order;
                    break;
                }
            }
            return result;
        }

        public void buildIndex() {
            indexByOrderId = new Hashtable(orders.size());
            for (int i = 0; i < orders.size(); i++) {
                final OrderRecord order = (OrderRecord) orders.get(i);
                indexByOrderId.put(order.orderId(), order);
            }
            assignLevels(indexByOrderId);
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            if (indexByOrderId == null) buildIndex();
            final OrderRecord order1 = (OrderRecord) o1;
            final OrderRecord order2 = (OrderRecord) o2;
            int result = 0;
            // Identical ids compare equal; two records with the same ticket are siblings and go by
            // priority.
            if (ValueUtils.equal(order1.orderId(), order2.orderId()))
                result = 0;
            else if (ValueUtils.equal(order1.getTicket(), order2.getTicket()))
                result = compareByPriority(order1, order2);
            else if (order1.isFilled() ^ order2.isFilled()) {
                // Exactly one record is filled: filledOrder ends up holding the unfilled record
                // and orderToCheck the filled one.
                final OrderRecord filledOrder;
                final OrderRecord orderToCheck;

                if (order1.isFilled()) {
                    filledOrder = order2;
                } else {
                    filledOrder = order1;
                }

                if (order1.isFilled()) {
                    orderToCheck = order1;
                } else {
                    orderToCheck = order2;
                }

                Long[] path = orderToCheck.getOrderIds();
                // When the unfilled record lies on the filled record's chain, the filled record
                // sorts after it.
                if (ArrayUtils.indexOf(path, filledOrder.orderId()) > -1) {
                    result = order1.isFilled() ? 1 : -1;
                } else {
                    final OrderRecord order = findAncestor(orderToCheck);
                    // Otherwise the filled record is replaced by its outermost indexed ancestor
                    // with argument order kept: order1 filled compares that ancestor with order2,
                    // order2 filled compares order1 with order2's ancestor.
                    final OrderRecord levelUpFilledOrder = filledOrder != order1 ? order : order1;
                    final OrderRecord levelUpOrderToCheck = filledOrder != order2 ? order : order2;
                    result = compareByPriority(levelUpFilledOrder, levelUpOrderToCheck);
                }

            } else if (order1.isFilled() && order2.isFilled()) {
                final Long[] path1 = order1.getOrderIds();
                final Long[] path2 = order2.getOrderIds();
                final Long[] thePath = path1.length >= path2.length ? path1 : path2;
                final Long[] otherPath = thePath == path1 ? path2 : path1;
                int pathIndex1 = -1;
                int pathIndex2 = -1;
                // Find the first id of the shorter chain that also occurs in the longer one.
                for (int i = 0; i < otherPath.length; i++) {
                    if ((pathIndex2 = ArrayUtils.indexOf(thePath, otherPath[i])) > -1) {
                        pathIndex1 = i;
                        break;
                    }
                }
                // The ids just before the shared one are the branch heads below the common
                // ancestor, or the order itself when the shared id is its direct parent; paths [P,
                // R] and [Q, R] meet at R, so P and Q are compared.
                if (pathIndex1 > -1) {
                    Long ancestorId1;
                    Long ancestorId2;
                    if (pathIndex1 - 1 > -1)
                        ancestorId1 = otherPath[pathIndex1 - 1];
                    else
                        ancestorId1 = otherPath == path1 ? order1.orderId() : order2.orderId();
                    if (pathIndex2 - 1 > -1)
                        ancestorId2 = thePath[pathIndex2 - 1];
                    else
                        ancestorId2 = thePath == path1 ? order1.orderId() : order2.orderId();
                    final OrderRecord levelUpOrder1 = order1.getOrderIds() == otherPath ? (OrderRecord) indexByOrderId.get(ancestorId1) : (OrderRecord) indexByOrderId.get(ancestorId2);
                    final OrderRecord levelUpOrder2 = order2.getOrderIds() == otherPath ? (OrderRecord) indexByOrderId.get(ancestorId1) : (OrderRecord) indexByOrderId.get(ancestorId2);
                    // Same branch head on both sides: the longer chain sorts later, and with equal
                    // lengths order1 comes first.
                    if (levelUpOrder2 == levelUpOrder1) {
                        result = path1.length > path2.length ? 1 : -1;
                    } else {
                        result = compareByPriority(levelUpOrder1, levelUpOrder2);
                    }
                } else {
                    // Chains share no id, so the two outermost indexed ancestors decide.
                    final OrderRecord level1 = findAncestor(order1);
                    final OrderRecord level2 = findAncestor(order2);
                    result = compareByPriority(level1, level2);
                }
            }
            // Two unfilled records with different ids and tickets fall through every branch and
            // compare as equal.
            return result;
        }
    }

}
