package zenralio.activity.screenersv2.criteria

/**
 * Data model for company count item in screener criteria list.
 */
data class CompanyCountItem(override val id: String, val filterId: String, val count: Int) :
    IScreenerCriteriaItem {

    /**
     * The type is fixed, so the list always picks the company count layout.
     */
    override val itemType: IScreenerCriteriaItem.ItemType
        get() = IScreenerCriteriaItem.ItemType.COMPANY_COUNT
}
