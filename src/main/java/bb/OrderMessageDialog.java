package bb;

import java.util.LinkedHashMap;
import java.util.Map;

import account.Account;

import app.brarovia.FieldTags;

import control.AppConfig;

import currency.CurrencyItem;

import messages.ApiError;
import messages.MessageType;

import utils.Logger;

/**
 * Asks the server for the cash balances of the current account by currency ("CB"). One screen at
 * a time is registered; its callback gets the balances as a map from currency code to
 * currency.CurrencyItem (in the order the server sent them), or the failure.
 */
public class OrderMessageDialog {
    public static final String MESSAGE_TYPE = "CB";
    public static final FieldTags.TagRegistry BALANCE = new FieldTags.TagRegistry(6480, "BALANCE");
    public static final FieldTags.TagRegistry RATE_TO_BASE = new FieldTags.TagRegistry(6481, "RATE_TO_BASE");
    public static final FieldTags.TagRegistry IS_BASE_CURRENCY = new FieldTags.TagRegistry(6482, "IS_BASE_CURRENCY");

    public static final OrderMessageDialog INSTANCE = new OrderMessageDialog();

    public interface OrderMessageCallback {
        void onError(String errorMessage);

        void onResult(Object data);
    }

    private volatile OrderMessageCallback m_callback;

    /** Registers the callback (replacing the one before) and requests the balances for it. */
    public void register(final OrderMessageCallback callback) {
        m_callback = callback;
        final Account account = AppConfig.instance().currentAccount();
        final MessageType request = new MessageType(MESSAGE_TYPE);
        if (account != null) {
            request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, account.getAccountId());
        }
        AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                if (m_callback != callback) {
                    return;
                }
                if (reply.isError()) {
                    callback.onError(reply.errorText());
                    return;
                }
                final Map<String, CurrencyItem> currencies = new LinkedHashMap<>();
                for (MessageType row : reply.groups()) {
                    final String code = FieldTags.CURRENCY.getString(row);
                    if (code == null) {
                        continue;
                    }
                    currencies.put(code, new CurrencyItem(code, BALANCE.getString(row), rate(RATE_TO_BASE.getString(row)),
                            "1".equals(IS_BASE_CURRENCY.getString(row))));
                }
                callback.onResult(currencies);
            }

            @Override
            public void onFailure(String reason) {
                if (m_callback == callback) {
                    callback.onError(reason);
                }
            }
        });
    }

    /** Drops the registered callback; a reply that comes later goes nowhere. */
    public void unregister() {
        m_callback = null;
    }

    private static double rate(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            Logger.warning("OrderMessageDialog: bad rate " + text);
            return 0;
        }
    }
}
