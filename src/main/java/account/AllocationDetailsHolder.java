package account;

/** How accounts and allocation groups are looked up and what kind an entry is. */
public final class AllocationDetailsHolder {
    private AllocationDetailsHolder() {
    }

    /** Look an allocation up by its id or by its name. */
    public enum SearchBy {
        ID,
        NAME
    }

    /** A single account, or an allocation group (or model) of several. */
    public enum AllocationType {
        ACCOUNT,
        GROUP,
        MODEL
    }
}
