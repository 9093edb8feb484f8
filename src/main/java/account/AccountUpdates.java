package account;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.contracts2.ConidEx;

import control.AppConfig;

import orders.AccountRelatedData;
import orders.AccountRelatedDataListener;
import orders.AccountRelatedDataManager;
import orders.OrderCallback;

/**
 * Values of the current account that a screen follows while it is shown. A field is named by the
 * account value it stands for; the values come from the account's related-data subscription
 * (AccountRelatedDataManager), which the server keeps sending while listeners are registered.
 */
public final class AccountUpdates {

    /** The account's available funds: a tiny value means the account still needs funding. */
    public static final ConidEx ACCOUNT_UPDATE_FIELD = new ConidEx("AvailableFunds");

    private AccountUpdates() {
    }

    /** Told each value of a followed field. */
    public interface AccountUpdateListener {
        void onAccountUpdate(ConidEx field, String value, String displayValue, String rawValue,
                ComplianceAnnotationInfo info);
    }

    /**
     * Follows the given fields of the current account between register and unregister, passing
     * each received value to the listener.
     */
    public static class AccountUpdateObserver {
        private final ConidEx[] m_fields;
        private final AccountUpdateListener m_listener;
        private final AccountRelatedDataListener m_dataListener;
        private String m_accountKey;

        public AccountUpdateObserver(ConidEx[] fields, AccountUpdateListener listener) {
            m_fields = fields.clone();
            m_listener = listener;
            final Set<String> names = new LinkedHashSet<>();
            for (ConidEx field : m_fields) {
                if (field != null) {
                    names.add(field.getConidEx());
                }
            }
            m_dataListener = new AccountRelatedDataListener(names, new OrderCallback() {
                @Override
                public void onOrderResult(AccountRelatedData data) {
                    onData(data);
                }

                @Override
                public void onRejected(String reason) {
                }
            });
        }

        /** Starts following the current account; a second call without unregister does nothing. */
        public void register() {
            if (m_accountKey != null) {
                return;
            }
            final Account account = AppConfig.instance().currentAccount();
            if (account != null) {
                m_accountKey = account.getDataKey();
                AccountRelatedDataManager.INSTANCE.addListener(m_accountKey, null, m_dataListener);
            }
        }

        public void unregister() {
            if (m_accountKey != null) {
                AccountRelatedDataManager.INSTANCE.removeListener(m_accountKey, m_dataListener);
                m_accountKey = null;
            }
        }

        private void onData(AccountRelatedData data) {
            final Map<String, String> values = data.getValues();
            if (values == null) {
                return;
            }
            final ComplianceAnnotationInfo info = data.getFundsHoldInfo();
            for (ConidEx field : m_fields) {
                if (field != null && values.containsKey(field.getConidEx())) {
                    final String value = values.get(field.getConidEx());
                    m_listener.onAccountUpdate(field, value, value, value, info);
                }
            }
        }
    }
}
