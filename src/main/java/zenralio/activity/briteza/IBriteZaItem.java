/*
 * Describes an item that reports a string id and an ItemType. The nested enum pairs each item type
 * with a fixed int id; SELECTABLE_CONTRACT with 0 is the only one.
 */
package zenralio.activity.briteza;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IBriteZaItem {

    String getId();


    ItemType getItemType();


    enum ItemType {

        SELECTABLE_CONTRACT(0);

        private final int id;

        private static final EnumEntries<ItemType> ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }

        public final int getId() {
            return this.id;
        }

        public static EnumEntries<ItemType> getEntries() {
            return ENTRIES;
        }
    }
}
