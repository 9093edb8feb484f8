/*
 * Defines a criteria pill item contract: a string id plus an ItemType telling an add-criteria pill
 * from a criteria pill.
 */
package zenralio.activity.screenersv2.list;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IScreenerCriteriaPillItem {
    public enum ItemType {
        ADD_CRITERIA(0),
        CRITERIA(1);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        /**
         * Returns 0 for ADD_CRITERIA and 1 for CRITERIA.
         */
        public final int getId() {
            return id;
        }
    }

    String getId();
    ItemType getItemType();
}
