/*
 * Defines a saved screener item contract: a string id plus an ItemType that has a single kind,
 * SAVED_SCREENER, with id 0.
 */
package zenralio.activity.screenersv2.savedscreeners;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface ISavedScreenerItem {
    public enum ItemType {
        SAVED_SCREENER(0);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        /**
         * Always 0, since SAVED_SCREENER is the only constant.
         */
        public final int getId() {
            return id;
        }
    }

    String getId();
    ItemType getItemType();
}
