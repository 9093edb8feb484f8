/*
 * Defines a criteria-list item contract: a string id plus an ItemType naming one of five row
 * kinds, each carrying a fixed integer id.
 */
package zenralio.activity.screenersv2.criteria;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IScreenerCriteriaItem {
    public enum ItemType {
        CRITERIA_TOGGLE(0),
        FILTER_PANEL(1),
        FACTOR_SORT_PANEL(2),
        COMPANY_COUNT(3),
        DIVIDER(4);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        /**
         * Ids run 0 to 4 in declaration order, from CRITERIA_TOGGLE to DIVIDER.
         */
        public final int getId() {
            return id;
        }
    }

    String getId();
    ItemType getItemType();
}
