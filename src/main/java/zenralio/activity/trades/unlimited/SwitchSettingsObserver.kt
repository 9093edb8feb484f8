/*
 * Applies each incoming list of togglable switches to the subscription.
 */
package zenralio.activity.trades.unlimited

internal class SwitchSettingsObserver(private val subscription: UnlimitedTradesSubscription,private val fragment:UnlimitedTradesFragment): (List<UnlimitedTradesSubscription.Togglable>) -> Unit {
    override fun invoke(switches: List<UnlimitedTradesSubscription.Togglable>) {
        subscription.applySwitches(switches, fragment.isSettingSwitches)
        // The fragment's isSettingSwitches flag is passed along, then cleared, so it affects only
        // this one application.
        fragment.isSettingSwitches = false
    }
}
