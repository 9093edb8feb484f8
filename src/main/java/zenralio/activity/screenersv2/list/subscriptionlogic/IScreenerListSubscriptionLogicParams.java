/*
 * Defines parameters for screener list subscription logic: an ItemType with two kinds, a
 * ViewPortDataHolder returned as the subscription key, and a
 * ScreenerListSubscriptionLogic.CustomCriteriaDataProvider returned as the logic key.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import viewport.ViewPortDataHolder;

public interface IScreenerListSubscriptionLogicParams {
    public enum ItemType {
        FROM_PREDEFINED_METADATA(0),
        FROM_SAVED_SCREENER_DETAILS_RESPONSE(1);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        ItemType(int id) {
            this.id = id;
        }
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        /**
         * Returns 0 or 1 in declaration order.
         */
        public final int getId() {
            return id;
        }
    }
    public ItemType getItemType();
    public ViewPortDataHolder getSubscriptionKey();
    public ScreenerListSubscriptionLogic.CustomCriteriaDataProvider getLogicKey();
}
