package account;

import control.AppConfig;

/**
 * Work that needs the session's accounts: start() runs execute() at once when the accounts are
 * there, else when they arrive; stop() drops the wait.
 */
public abstract class AccountDependentTask implements AccountListener {

    private final String m_name;
    private boolean m_waiting;

    public AccountDependentTask(String name) {
        m_name = name;
    }

    public abstract void execute();

    public void start() {
        AppConfig config = AppConfig.instance();
        if (!config.getAccounts().isEmpty()) {
            execute();
            return;
        }
        m_waiting = true;
        config.addAccountListener(this);
    }

    public void stop() {
        m_waiting = false;
        AppConfig.instance().removeAccountListener(this);
    }

    @Override
    public void onAccountsUpdated() {
        if (m_waiting && !AppConfig.instance().getAccounts().isEmpty()) {
            stop();
            execute();
        }
    }

    public String name() {
        return m_name;
    }
}
