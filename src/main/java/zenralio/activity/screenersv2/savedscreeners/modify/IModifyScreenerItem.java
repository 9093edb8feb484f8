/*
 * Defines a modify-screener item contract: a string id plus an ItemType naming one of four row
 * kinds, from selector item to name editor.
 */
package zenralio.activity.screenersv2.savedscreeners.modify;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IModifyScreenerItem {
    public enum ItemType {
        SELECTOR_ITEM(0),
        ADD_CRITERIA_PANEL(1),
        CRITERIA_SECTION_TITLE(2),
        SCREENER_NAME_EDITOR(3);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        /**
         * Returns the fixed id, 0 to 3 in declaration order.
         */
        public final int getId() {
            return id;
        }
    }

    String getId();
    ItemType getItemType();
}
