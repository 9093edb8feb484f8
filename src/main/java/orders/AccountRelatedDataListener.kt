package orders

/** One screen's wish for account values: the names of the values and where they go. */
class AccountRelatedDataListener(private val fields: Set<String>, private val callback: OrderCallback) {
    fun fields(): Set<String> = fields
    fun callback(): OrderCallback = callback
}
