package zenralio.shared.activity.orders;

import java.io.Serializable;

/**
 * The account (and cash amount) an order ticket opens with, handed over in the intent extra
 * "zenralio.act.order.account.data" (an order of a one-cancels-another group keeps its group's account).
 */
public class OrderAccountData implements Serializable {

    private final String m_accountId;
    private final String m_accountCode;
    private final Double m_amount;

    public OrderAccountData(String accountId, String accountCode, Double amount) {
        m_accountId = accountId;
        m_accountCode = accountCode;
        m_amount = amount;
    }

    public String getAccountId() {
        return m_accountId;
    }

    public String getAccountCode() {
        return m_accountCode;
    }

    public Double getAmount() {
        return m_amount;
    }
}
