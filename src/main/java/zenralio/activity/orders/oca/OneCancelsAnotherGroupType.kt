package zenralio.activity.orders.oca

/**
 * What happens to the other orders of a one-cancels-another group when one fills: all are
 * cancelled, or they are reduced by the filled size; "with block" guards against overfills.
 * The code name is the group's type as the server sends it.
 */
enum class OneCancelsAnotherGroupType(private val codeName: String) {
    CancelWithBlock("1"),
    ReduceOnFillWBlock("2"),
    ReduceOnFillWOBlock("3");

    fun codeName(): String = codeName

    /** Whether a fill cancels the group's other orders (rather than reducing them). */
    val isCancelOnFill: Boolean
        get() = this == CancelWithBlock

    companion object {
        /** The type of a code name; an unknown code gives the default, CancelWithBlock. */
        @JvmStatic
        fun getByCodeName(codeName: String?): OneCancelsAnotherGroupType =
            entries.firstOrNull { it.codeName == codeName } ?: CancelWithBlock
    }
}
