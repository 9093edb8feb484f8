package ccpcloud;

/**
 * The cloud-stored form of watchlist rows: each stored row is a contract the app shows, or a row
 * of a kind the app does not show (kept, shown hidden in the page editor with its stored
 * description).
 */
public class WatchlistStorageMessage {

    public enum WatchlistRowType {
        CONTRACT(false),
        HIDDEN(true);

        private final boolean m_hidden;

        WatchlistRowType(boolean hidden) {
            m_hidden = hidden;
        }

        public boolean isHidden() {
            return m_hidden;
        }

        /** The text a hidden row shows: its stored description. */
        public String createDescription(String rawDescription) {
            return rawDescription != null ? rawDescription : "";
        }

        /** Rows without a security type are of a kind the app does not show. */
        public static WatchlistRowType fromSecType(String secType) {
            return secType == null || secType.length() == 0 ? HIDDEN : CONTRACT;
        }
    }
}
