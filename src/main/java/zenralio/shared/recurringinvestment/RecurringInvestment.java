package zenralio.shared.recurringinvestment;

/**
 * One recurring investment plan: its id and details (as the plan's page takes them), the amount
 * (cash in the currency, or shares) and how often it buys.
 */
public class RecurringInvestment {
    public final Integer id;
    public final String details;
    public final Double amount;
    public final String currency;
    public final RecurringInvPurchaseMethod purchaseMethod;
    public final RecurringInvFrequency frequency;

    public RecurringInvestment(Integer id, String details, Double amount, String currency,
                               RecurringInvPurchaseMethod purchaseMethod, RecurringInvFrequency frequency) {
        this.id = id;
        this.details = details;
        this.amount = amount;
        this.currency = currency;
        this.purchaseMethod = purchaseMethod;
        this.frequency = frequency;
    }

    public Integer id() {
        return id;
    }

    public String details() {
        return details;
    }

    public Double amount() {
        return amount;
    }

    public String currency() {
        return currency;
    }

    public RecurringInvPurchaseMethod purchaseMethod() {
        return purchaseMethod;
    }

    public RecurringInvFrequency frequency() {
        return frequency;
    }
}
