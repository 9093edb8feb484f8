package zenralio.activity.orders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ordertable.OrderRow;

import rows.EditableRow;

/**
 * Builds the extra rows of an orders list.
 */
public final class OrderRowBuilder {

    private OrderRowBuilder() {
    }

    /**
     * One row for each attached (child) order of the given rows whose parent order is among
     * them, so that the child can be shown under its parent.
     */
    public static List<EditableRow> createChildRows(List<EditableRow> rows) {
        final Set<String> parents = new HashSet<>();
        for (EditableRow row : rows) {
            if (row instanceof OrderRow && ((OrderRow) row).getOrder() != null) {
                parents.add(((OrderRow) row).getOrder().getOrderId());
            }
        }
        final List<EditableRow> children = new ArrayList<>();
        for (EditableRow row : rows) {
            if (row instanceof OrderRow && ((OrderRow) row).getOrder() != null) {
                final String parentId = ((OrderRow) row).getOrder().getParentOrderId();
                if (parentId != null && parents.contains(parentId)) {
                    children.add(new OrderRow(((OrderRow) row).getOrder()));
                }
            }
        }
        return children;
    }
}
