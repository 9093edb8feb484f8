/*
 * Builds "AP" requests through two factories. Each factory calls prepare() first, adds a leading
 * field "A", and sets the account or allocation id.
 */
package orders

import app.brarovia.FieldTags
import messages.AnnotationResult
import strings.StringUtils

/*
    "AP" request identifying the queried account or allocation.
 */
class AccountOrderRequest: AnnotationResult("AP") {
    companion object {
        /**
         * Sets IS_FROM_ACCOUNT to false and sends the keys, so keys 1 and 2 give "1;2". An empty
         * set sends an empty ACCOUNT_KEYS value.
         */
        fun createForKeys(keySet: Set<*>, accountOrAllocId: String, subject: String?): AccountOrderRequest {
            val result = AccountOrderRequest()
            result.prepare()
            result.addField(FieldTags.LEADING_FIELD.withValue("A"))
            // Keys of the accounts to query, joined by ';':
            result.addField(FieldTags.ACCOUNT_KEYS.withValue(keySet.joinToString(";")))
            result.addField(FieldTags.ACCOUNT_OR_ALLOC_ID.withValue(accountOrAllocId))
            result.addField(FieldTags.IS_FROM_ACCOUNT.withFlag(false))
            // The optional value is only sent when present:
            if (StringUtils.isNotEmpty(subject)) result.addField(FieldTags.REGULATION.withValue(subject))
            return result
        }

        /**
         * Sets IS_FROM_ACCOUNT to true and adds neither ACCOUNT_KEYS nor REGULATION.
         */
        fun createForAccount(accountOrAllocId: String): AccountOrderRequest {
            val result = AccountOrderRequest()
            result.prepare()
            result.addField(FieldTags.LEADING_FIELD.withValue("A"))
            result.addField(FieldTags.ACCOUNT_OR_ALLOC_ID.withValue(accountOrAllocId))
            result.addField(FieldTags.IS_FROM_ACCOUNT.withFlag(true))
            return result
        }
    }
}
