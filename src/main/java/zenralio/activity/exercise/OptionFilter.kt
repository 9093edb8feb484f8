package zenralio.activity.exercise

/**
 * The filters of the option exercise list. The id is what the user's storage keeps; an
 * expiring filter uses the user's "expiring in days" setting.
 */
enum class OptionFilter(val id: String) {
    ALL("ALL"),
    EXPIRING("EXPIRING");

    companion object {
        fun getDefault(): OptionFilter {
            return ALL
        }
    }
}
