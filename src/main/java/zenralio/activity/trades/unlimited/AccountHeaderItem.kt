/*
 * List row that marks an account section in the trades list. It always reports the ACCOUNT_HEADER
 * item type, and equality and hashing use only id and accountCode, so two headers built from the
 * same pair are interchangeable.
 */
package zenralio.activity.trades.unlimited

internal class AccountHeaderItem(
    @get:JvmName("id") val id: String,
    val accountCode: String,
) : IUnlimitedTradeItem {
    /**
     * The JvmName on the getters keeps them from clashing on the JVM with the explicit getId and
     * getItemType overrides below.
     */
    @get:JvmName("itemType") val itemType: IUnlimitedTradeItem.ItemType = IUnlimitedTradeItem.ItemType.ACCOUNT_HEADER

    override fun getId(): String = id

    override fun getItemType(): IUnlimitedTradeItem.ItemType = itemType

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountHeaderItem) return false
        if (id != other.id) return false
        if (accountCode != other.accountCode) return false
        return true
    }

    override fun hashCode(): Int {
        return 31 * id.hashCode() + accountCode.hashCode()
    }

    override fun toString(): String {
        return "AccountHeaderItem(id=$id, accountCode=$accountCode)"
    }
}
