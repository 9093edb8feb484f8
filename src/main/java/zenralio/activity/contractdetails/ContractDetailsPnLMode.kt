package zenralio.activity.contractdetails

/** How the contract details show P&L: as an amount or as a percent. */
enum class ContractDetailsPnLMode {
    ABSOLUTE,
    PERCENT;

    /** The other mode (a tap on the P&L switches between them). */
    fun inverse(): ContractDetailsPnLMode = if (this == ABSOLUTE) PERCENT else ABSOLUTE

    /** The mode as the user's settings keep it. */
    fun persistValue(): String = name
}
