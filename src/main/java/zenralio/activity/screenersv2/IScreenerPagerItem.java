/*
 * Defines a pager item contract: a display name plus an ItemType, one of two kinds carrying fixed
 * integer ids.
 */
package zenralio.activity.screenersv2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IScreenerPagerItem {
    public enum ItemType {
        SAVED_SELVETRO(0),
        SCREENER_LIST(1);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        /**
         * Returns the constructor-assigned id, 0 or 1, matching declaration order.
         */
        public final int getId() {
            return id;
        }
    }

    String getName();
    ItemType getItemType();
}
