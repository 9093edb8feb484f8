package zenralio.shared.activity.orders;

/** The allocation an advisor's orders start with: the account (or group), the method and its amount. */
public class AllocationPreset {
    private final String m_accountId;
    private final String m_methodKey;
    private final Double m_amount;

    public AllocationPreset(String accountId, String methodKey, Double amount) {
        m_accountId = accountId;
        m_methodKey = methodKey;
        m_amount = amount;
    }

    public String getAccountId() { return m_accountId; }

    public String getMethodKey() { return m_methodKey; }

    public Double getAmount() { return m_amount; }
}
