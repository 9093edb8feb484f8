/*
 * Defines an industry-selector item contract: a string id plus an ItemType naming a sector,
 * industry list or divider row.
 */
package zenralio.activity.screenersv2.industry;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IScreenerIndustryItem {
    public enum ItemType {
        SECTOR(0),
        INDUSTRY_LIST(1),
        DIVIDER(2);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        /**
         * Returns the fixed id, 0 to 2 in declaration order.
         */
        public final int getId() {
            return id;
        }
    }

    String getId();
    ItemType getItemType();
}
