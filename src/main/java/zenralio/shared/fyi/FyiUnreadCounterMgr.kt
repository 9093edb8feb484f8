package zenralio.shared.fyi

import zenralio.shared.app.AppContext

/**
 * The count of unread notifications (FYI) of the logged-in user, as the tab titles and the
 * notification button show it.
 */
object FyiUnreadCounterMgr {

    /** The unread count; 0 while no one is logged in. */
    val count: Int
        get() = AppContext.instance().getFyiClient()?.unreadCount() ?: 0

    /** The unread count as text, "0" when there is none. */
    val countWithZero: String
        get() = count.toString()
}
