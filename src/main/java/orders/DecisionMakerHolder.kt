package orders

/**
 * The decision maker of the user's orders as the trading settings page last reported it.
 */
object DecisionMakerHolder {
    @Volatile
    var decisionMaker: String? = null
        private set

    fun update(decisionMaker: String?) {
        this.decisionMaker = decisionMaker
    }
}
