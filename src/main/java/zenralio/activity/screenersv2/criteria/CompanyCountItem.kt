package zenralio.activity.screenersv2.criteria

/**
 * Data model for company count item in screener criteria list.
 */
data class CompanyCountItem(@get:JvmName("id") val id: String, val filterId: String, val count: Int) :
    IScreenerCriteriaItem {

    override fun getId(): String = id

    /**
     * The type is fixed, so the list always picks the company count layout.
     */
    override fun getItemType(): IScreenerCriteriaItem.ItemType
        = IScreenerCriteriaItem.ItemType.COMPANY_COUNT
}
