/*
 * Runnable that opens the fragment's activity statements when run.
 */
package zenralio.activity.trades.unlimited

internal class OpenStatementsRunnable(private val fragment: UnlimitedTradesFragment): Runnable {
    override fun run() {
        fragment.openActivityStatements()
    }
}
