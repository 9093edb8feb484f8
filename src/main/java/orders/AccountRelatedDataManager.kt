/*
 * Shares one server subscription per account among many listeners. The request asks for the union
 * of all listeners' fields, along with the account's stored currency. Results are merged into the
 * account's last snapshot and sent to every listener. The public methods that change state do
 * their work inside AppSessionFacade.postTask, and merged results are also stored from a posted
 * task. addListener and removeListener decide whether to unsubscribe and resubscribe from how the
 * field union or the currency changes.
 */
package orders

import control.AppConfig
import utils.AppSessionFacade
import utils.PrefixedLogger

enum class AccountRelatedDataManager {
    INSTANCE;

    private val logger = PrefixedLogger(AccountRelatedDataManager::class.java.simpleName)

    /**
     * An account has an entry only while its set holds listeners, because removeListener deletes a
     * set once it is empty. reset also clears it.
     */
    private val accountToListenerSetMap: MutableMap<String, MutableSet<AccountRelatedDataListener>> = LinkedHashMap()
    /**
     * Holds the last non-null currency given for each account, which subscribe sends with the
     * request.
     */
    private val accountToCurrencyMap: MutableMap<String, String?> = LinkedHashMap()
    /**
     * Holds each account's merged snapshot, which is replayed to listeners that join without
     * changing the fields or the currency.
     */
    private var accountToLastAccountRelatedData: MutableMap<String, AccountRelatedData> = LinkedHashMap()


    /**
     * Returns without sending a request when the account has no listeners. Example: listener A
     * wants {pos, cash} and B wants {cash, margin}, so the request asks for {pos, cash, margin}.
     */
    private fun subscribe(accountId: String) {
        val accountRelatedDataListenerSet = accountToListenerSetMap[accountId] ?: return
        val fields: MutableSet<String> = LinkedHashSet()
        for (accountRelatedDataListener in accountRelatedDataListenerSet) {
            fields.addAll(accountRelatedDataListener.fields())
        }
        AppConfig.instance().sendRequest(
            AccountOrderRequest.createForKeys(
                fields, accountId, accountToCurrencyMap[accountId]
            ), SubscriptionCallbackWrapper(
                object : OrderCallback {
                    // Rejections go to the listeners present at that moment, and this path is not
                    // posted through postTask.
                    override fun onRejected(reason: String) {
                        logger.err("Failed to get account related data. Reason: $reason")

                        accountToListenerSetMap[accountId]?.let {
                            for (accountRelatedDataListener in it) {
                                accountRelatedDataListener.callback().onRejected(reason)
                            }
                        }
                    }

                    override fun onOrderResult(accountRelatedData: AccountRelatedData) {
                        // The merge starts from the cached snapshot. After unsubscribe that cache
                        // is gone, so the first result merges with null.
                        AppSessionFacade.postTask {
                            val mergedAccountRelatedData = AccountRelatedData.Companion.merge(
                                accountToLastAccountRelatedData[accountId], accountRelatedData
                            )
                            accountToLastAccountRelatedData[accountId] = mergedAccountRelatedData

                            accountToListenerSetMap[accountId]?.let {
                                for (accountRelatedDataListener in it) {
                                    accountRelatedDataListener.callback().onOrderResult(mergedAccountRelatedData)
                                }
                            }
                        }
                    }
                })
        )
    }

    private fun unsubscribe(accountId: String) {
        // Cached data is dropped first, so a following subscribe starts from an empty snapshot;
        // the currency is dropped only once the account has no listeners.
        accountToLastAccountRelatedData.remove(accountId)
        // addListener always calls this while the set still exists, so the currency survives. It
        // is removed only on removeListener's last-listener path.
        if (accountToListenerSetMap[accountId] == null) {
            accountToCurrencyMap.remove(accountId)
        }

        // Cancelling is a createForAccount request with a wrapper around a null callback.
        AppConfig.instance().sendRequest(
            AccountOrderRequest.createForAccount(accountId),
            SubscriptionCallbackWrapper(null)
        )
    }

    fun addListener(
        accountId: String?, currency: String?,
        accountRelatedDataListener: AccountRelatedDataListener
    ) {
        // A null account id is ignored without posting any task.
        if (accountId == null) return

        AppSessionFacade.postTask {

            var accountRelatedDataListenerSet = accountToListenerSetMap[accountId]
            if (accountRelatedDataListenerSet == null) {
                accountRelatedDataListenerSet = mutableSetOf(accountRelatedDataListener)
                accountToListenerSetMap[accountId] = accountRelatedDataListenerSet
            } else {
                accountRelatedDataListenerSet.add(accountRelatedDataListener)
            }

            val oldFields: MutableSet<String> = LinkedHashSet()
            for (accountRelatedDataListenerExisting in accountRelatedDataListenerSet) {
                if (accountRelatedDataListenerExisting != accountRelatedDataListener) {
                    oldFields.addAll(accountRelatedDataListenerExisting.fields())
                }
            }

            // addAll is true only when the new listener brings a field none of the others had.
            // Example: the others want {cash}; a new {cash, pos} gives true, while a new {cash}
            // gives false.
            val fieldsWasChanged = oldFields.addAll(accountRelatedDataListener.fields())
            // A null currency counts as a change while one is stored, yet does not replace it.
            // Example: "USD" is stored and null arrives, so the account resubscribes with USD.
            val currencyWasChanged = accountToCurrencyMap[accountId] != currency
            if (currency != null) {
                accountToCurrencyMap[accountId] = currency
            }

            if (fieldsWasChanged || currencyWasChanged) {
                // A size of 1 means this is the account's first listener, so there is no
                // subscription to cancel yet.
                if (accountRelatedDataListenerSet.size > 1) {
                    unsubscribe(accountId)
                }
                subscribe(accountId)
            } else {
                // When nothing changed, the newcomer gets the cached snapshot at once if there is
                // one; otherwise it waits for the next result.
                accountToLastAccountRelatedData[accountId]?.let {
                    accountRelatedDataListener.callback().onOrderResult(it)
                }
            }
        }
    }

    /**
     * Reads the cache directly, without posting a task. Returns null for a null id or for an
     * account with no data yet.
     */
    fun getCachedAccountRelatedDataForAccount(accountId: String?): AccountRelatedData? {
        accountId ?: return null
        return accountToLastAccountRelatedData[accountId]
    }


    fun removeListener(
        accountId: String?,
        accountRelatedDataListener: AccountRelatedDataListener
    ) {
        if (accountId == null) return

        AppSessionFacade.postTask {

            val accountRelatedDataListenerSet = accountToListenerSetMap[accountId]?: return@postTask

            // Collects the union of fields before the removal, including the leaving listener's
            // own fields.
            val oldFields: MutableSet<String> = LinkedHashSet()
            for (accountRelatedDataListenerExisting in accountRelatedDataListenerSet) {
                oldFields.addAll(accountRelatedDataListenerExisting.fields())
            }

            accountRelatedDataListenerSet.remove(accountRelatedDataListener)
            if (accountRelatedDataListenerSet.isEmpty()) {

                accountToListenerSetMap.remove(accountId)

                // The set is removed first so that unsubscribe also drops the account's currency.
                unsubscribe(accountId)
            } else {
                // resubscribe with new fields if old fields were changed
                if (oldFields.removeAll(accountRelatedDataListener.fields())) {
                    unsubscribe(accountId)
                    subscribe(accountId)
                }
            }
        }
    }

    /**
     * Clears local state only and sends no unsubscribe requests.
     */
    fun reset() {
        AppSessionFacade.postTask {
            accountToListenerSetMap.clear()
            accountToCurrencyMap.clear()
            accountToLastAccountRelatedData.clear()
        }
    }
}
