package utils;

import control.AppConfig;

/**
 * The state of the link to the trading server: connected, or logged in but waiting for the
 * connection to come back (reconnecting).
 */
public interface NetworkStatus {

    boolean isConnected();

    boolean isReconnecting();

    /** Answers from AppConfig's connection and login state. */
    NetworkStatus APP = new NetworkStatus() {
        @Override
        public boolean isConnected() {
            return AppConfig.instance().isConnected();
        }

        @Override
        public boolean isReconnecting() {
            AppConfig config = AppConfig.instance();
            return config.isLoggedIn() && !config.isConnected();
        }
    };
}
