package zenralio.shared.ui.table;

/**
 * The table layouts kept in the app-wide storage (those not tied to a user), in the same format
 * as TableLayoutStore.
 */
public class TableLayouts extends TableLayoutStore {
    private static final TableLayouts INSTANCE = new TableLayouts();

    public static TableLayouts getInstance() {
        return INSTANCE;
    }

    public static void clear() {
        INSTANCE.clearLayouts();
    }

    public static void load(String json) {
        INSTANCE.decode(json);
    }

    public String encode() {
        return serialize();
    }
}
