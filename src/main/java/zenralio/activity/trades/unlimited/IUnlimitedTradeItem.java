/*
 * Common contract for items in the unlimited trades list: a string id and an item kind. Each
 * ItemType carries an explicit numeric id from 0 to 2, independent of declaration order.
 */
package zenralio.activity.trades.unlimited;

public interface IUnlimitedTradeItem {

    enum ItemType {
        TRADE(0),
        DATE_HEADER(1),
        ACCOUNT_HEADER(2);

        private final int id;

        ItemType(int id) {
            this.id = id;
        }

        public final int getId() {
            return this.id;
        }
    }

    String getId();

    ItemType getItemType();
}
