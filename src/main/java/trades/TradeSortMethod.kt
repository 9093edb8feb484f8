/*
 * Lists the trade sort orders, each with a stable id that is stored in settings and a display name
 * read from string resources. It also loads and saves the last chosen order.
 */
package trades

import app.resources.AndroidResources
import app.resources.ids.StringIds
import zenralio.shared.persistent.AppSettings
import zenralio.shared.persistent.UserPersistentStorage
import java.util.Objects
import strings.StringUtils

enum class TradeSortMethod(
    val id: String,
    val sortName: String
) {
    /**
     * Names are read once, when the enum is initialised; a null resource string throws at that
     * point with the given message.
     */
    MOST_RECENT(
        "MOST_RECENT",
        Objects.requireNonNull(
            AndroidResources.getString(StringIds.most_recent),
            "getString(...) must not be null"
        )
    ),
    ALPHABETICAL_SYMBOL(
        "ALPHABETICAL_SYMBOL",
        Objects.requireNonNull(
            AndroidResources.getString(StringIds.alphabetical_symbol),
            "getString(...) must not be null"
        )
    ),
    ALPHABETICAL_SYMBOL_REVERSED(
        "ALPHABETICAL_SYMBOL_REVERSED",
        Objects.requireNonNull(
            AndroidResources.getString(StringIds.alphabetical_symbol_reversed),
            "getString(...) must not be null"
        )
    ),
    BUYS_AND_SELLS(
        "BUYS_AND_SELLS",
        Objects.requireNonNull(
            AndroidResources.getString(StringIds.buys_and_sells),
            "getString(...) must not be null"
        )
    ),
    SELLS_AND_BUYS(
        "SELLS_AND_BUYS",
        Objects.requireNonNull(
            AndroidResources.getString(StringIds.sells_and_buys),
            "getString(...) must not be null"
        )
    );

    companion object {

        fun getDefault(): TradeSortMethod {
            return MOST_RECENT
        }

        /**
         * A linear scan over the entries; an unknown or stale id such as 'NEWEST' falls back to
         * MOST_RECENT instead of failing.
         */
        fun fromId(id: String): TradeSortMethod {
            for (method in entries) {
                if (StringUtils.areEqual(method.id, id)) {
                    return method
                }
            }
            return getDefault()
        }

        fun loadSavedMethod(): TradeSortMethod {
            val settings: AppSettings? = UserPersistentStorage.getSettings()
            // Missing settings and a missing saved id both resolve to the default id, so the
            // result is MOST_RECENT.
            val savedId = settings?.getLastTradeSortId() ?: getDefault().id
            return fromId(savedId)
        }

        fun saveSelectedMethod(tradeSortMethodId: String) {
            val settings: AppSettings? = UserPersistentStorage.getSettings()
            // With no settings the choice is not stored, and the next load returns the default.
            if (settings != null) {
                settings.setLastTradeSortId(tradeSortMethodId)
            }
        }
    }
}
