package descriptor;

/** Where the data of a ticket comes from. */
public enum DescriptorSet {
    NONE,
    MARKET_DATA,
    PORTFOLIO,
    ORDER;
}
