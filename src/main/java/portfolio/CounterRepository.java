package portfolio;

import account.Account;
import app.brarovia.FieldTags;
import control.AppConfig;
import messages.ApiError;
import messages.MessageType;

/**
 * Asks the server for the counters of an account ("CN"): its open orders, its trades of the day
 * and its in-the-money options.
 */
public class CounterRepository {

    public static final String MESSAGE_TYPE = "CN";
    public static final FieldTags.TagRegistry ORDER_COUNT = new FieldTags.TagRegistry(6440, "ORDER_COUNT");
    public static final FieldTags.TagRegistry TRADE_COUNT = new FieldTags.TagRegistry(6441, "TRADE_COUNT");
    public static final FieldTags.TagRegistry ITM_OPTION_COUNT = new FieldTags.TagRegistry(6442, "ITM_OPTION_COUNT");
    public static final FieldTags.TagRegistry ITM_OPTION_KEY = new FieldTags.TagRegistry(6443, "ITM_OPTION_KEY");

    /** The counters of one account, as text; a counter the server did not send is null. */
    public static class CounterValues {
        public final String accountId;
        public final String orderCount;
        public final String tradeCount;
        public final String itmOptionCount;
        public final String itmOptionKey;

        public CounterValues(String accountId, String orderCount, String tradeCount, String itmOptionCount, String itmOptionKey) {
            this.accountId = accountId;
            this.orderCount = orderCount;
            this.tradeCount = tradeCount;
            this.itmOptionCount = itmOptionCount;
            this.itmOptionKey = itmOptionKey;
        }

        /** The counters as one text: "orders/trades". */
        public String value() {
            return (orderCount != null ? orderCount : "0") + "/" + (tradeCount != null ? tradeCount : "0");
        }

        @Override
        public String toString() {
            return "CounterValues[" + accountId + " " + value() + "]";
        }
    }

    public interface Callback {
        void onValues(CounterValues values);

        void onFailure(String accountId, String reason);
    }

    /** Sends the request; the callback gets the answer, or the failure. */
    public String load(final Account account, final Callback callback) {
        final String accountId = account != null ? account.getAccountId() : null;
        final MessageType request = new MessageType(MESSAGE_TYPE);
        if (accountId != null) {
            request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, accountId);
        }
        return AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                final MessageType m = reply.getFields();
                callback.onValues(new CounterValues(accountId, ORDER_COUNT.getString(m), TRADE_COUNT.getString(m),
                        ITM_OPTION_COUNT.getString(m), ITM_OPTION_KEY.getString(m)));
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(accountId, reason);
            }
        });
    }
}
