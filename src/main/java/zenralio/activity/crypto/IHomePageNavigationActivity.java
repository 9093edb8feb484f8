/*
 * Lets the crypto intro dialogs steer their host: switch to the home page, switch back, or scroll
 * to a home page section.
 */
package zenralio.activity.crypto;

public interface IHomePageNavigationActivity {

    enum HomepageSection {
        /**
         * The action is a JSON command, returned by action(), naming the widget to scroll to.
         */
        CryptoWatchlist("{\"action\":\"scroll_to_widget\",\"data\":{\"widget\":\"cryptoWatchlist\"}}");

        private final String m_action;

        HomepageSection(String action) {
            m_action = action;
        }

        public String action() {
            return m_action;
        }
    }

    void switchFragmentToHomePage();
    void switchFragmentBack();
    void scrollToHomePageSection(HomepageSection section);
}
