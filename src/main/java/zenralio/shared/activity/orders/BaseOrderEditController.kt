package zenralio.shared.activity.orders

import android.app.Activity
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A section of the order ticket (its row of views) with its own logic. Sections that change the
 * order tell the ticket through their change notifier.
 */
abstract class BaseOrderEditController(row: View, activity: Activity?) {

    private val notifier = ChangeNotifier()

    fun changeNotifier(): ChangeNotifier = notifier

    /** Shows the one-cancels-another state again (rules or staged orders changed). */
    open fun refreshOcaState() {}

    /** The orders staged for the one-cancels-another group changed. */
    open fun onStagedOrdersChanged(wizardViewModel: Any?) {}

    /** The section's order can go out with a one-cancels-another group. */
    open fun isOcaAvailable(): Boolean = false

    /** Tells its listeners that a section changed the order. */
    class ChangeNotifier {
        fun interface Listener {
            fun onChanged(source: Any, byUser: Boolean)
        }

        private val listeners = CopyOnWriteArrayList<Listener>()

        fun addListener(listener: Listener) {
            listeners.addIfAbsent(listener)
        }

        fun removeListener(listener: Listener) {
            listeners.remove(listener)
        }

        fun notifyChanged(source: Any, byUser: Boolean) {
            for (l in listeners) {
                l.onChanged(source, byUser)
            }
        }
    }
}
