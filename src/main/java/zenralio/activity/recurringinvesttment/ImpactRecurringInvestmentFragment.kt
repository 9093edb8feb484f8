package zenralio.activity.recurringinvesttment

/**
 * The recurring investments page of the impact app's transaction history.
 */
class ImpactRecurringInvestmentFragment : BaseRecurringInvestmentFragment()
