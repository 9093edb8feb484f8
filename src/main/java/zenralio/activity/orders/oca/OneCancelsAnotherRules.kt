package zenralio.activity.orders.oca

/**
 * The one-cancels-another part of an order rules answer (JSON, read with gson): the security
 * types whose orders can be grouped.
 */
class OneCancelsAnotherRules(private val rule: Rule?) {

    fun rule(): Rule? = rule

    class Rule(private val secTypes: List<String>?) {
        fun secTypes(): List<String>? = secTypes
    }
}
