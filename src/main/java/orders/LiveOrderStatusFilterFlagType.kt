/*
 * Turns the user's show-cancelled and show-filled preferences into an order-status filter. Each
 * constant's IntFlags holds the pending status values, plus cancelled or filled when that status
 * is not excluded. resolveFromSharedPref picks the constant, and getBySharedPref exposes it to
 * Java.
 */
package orders

import zenralio.shared.persistent.UserPersistentStorage
import marketdata.IntFlags

enum class LiveOrderStatusFilterFlagType(val id: String) {
    EXCLUDE_FILLED("EXCLUDE_FILLED") {
        public override fun flagsHolder(): IntFlags {
            return IntFlags(
                * FLAGS_FOR_PENDING_ORDERS,
                FLAG_CANCELLED
            )
        }
    },

    EXCLUDE_CANCELLED("EXCLUDE_CANCELLED") {
        public override fun flagsHolder(): IntFlags {
            return IntFlags(
                * FLAGS_FOR_PENDING_ORDERS,
                FLAG_FILLED
            )
        }
    },

    EXCLUDE_CANCELLED_AND_FILLED("EXCLUDE_CANCELLED_AND_FILLED") {
        public override fun flagsHolder(): IntFlags {
            return IntFlags(*FLAGS_FOR_PENDING_ORDERS)
        }
    };


    /**
     * The return type is nullable, though all three constants return a non-null IntFlags.
     */
    public abstract fun flagsHolder(): IntFlags?

    companion object {

        // The pending set covers values 0–4, 6 and 8. Filled (5) and cancelled (7) are added per
        // constant.
        private val FLAGS_FOR_PENDING_ORDERS = arrayOf(FLAG_UNKNOWN, FLAG_INACTIVE, FLAG_PENDING_SUBMIT, FLAG_PRE_SUBMITTED, FLAG_SUBMITTED, FLAG_PENDING_CANCEL, FLAG_WARN_STATE)


        private const val FLAG_UNKNOWN = 0


        private const val FLAG_INACTIVE = 1

        private const val FLAG_PENDING_SUBMIT = 2


        private const val FLAG_PRE_SUBMITTED = 3


        private const val FLAG_SUBMITTED = 4


        private const val FLAG_PENDING_CANCEL = 6

        private const val FLAG_CANCELLED = 7

        private const val FLAG_FILLED = 5

        private const val FLAG_WARN_STATE = 8


        // A static wrapper for Java callers with the same result as resolveFromSharedPref.
        @JvmStatic
        fun getBySharedPref(): LiveOrderStatusFilterFlagType? {
            return resolveFromSharedPref()
        }


        fun resolveFromSharedPref(): LiveOrderStatusFilterFlagType? {

            // Without user storage the result is null, the same as when both statuses are shown.
            val uPersStorage = UserPersistentStorage.instance() ?: return null

            val hideCancelled: Boolean = !uPersStorage.isShowCancelledOrders()
            val hideFilled: Boolean = !uPersStorage.isShowFilledOrders()

            var orderStatusFilterFlg: LiveOrderStatusFilterFlagType? = null
            // Hiding both gives EXCLUDE_CANCELLED_AND_FILLED, hiding only cancelled gives
            // EXCLUDE_CANCELLED, hiding only filled gives EXCLUDE_FILLED, and showing both gives
            // null.
            if (hideCancelled && hideFilled) {
                orderStatusFilterFlg = EXCLUDE_CANCELLED_AND_FILLED
            } else if (hideCancelled) {
                orderStatusFilterFlg = EXCLUDE_CANCELLED
            } else if (hideFilled) {
                orderStatusFilterFlg = EXCLUDE_FILLED
            }
            return orderStatusFilterFlg
        }
    }
}
