package zenralio.impact.search

/**
 * The impact search's request for the companies similar to a contract (a fund-family code, see
 * IndustryCodes.getFundFamilyCode): the same service and answer as the industry request.
 */
class OrderMessageDialog(
    accountId: String?,
    url: String?,
    callback: ImpactSearchSubscription.SearchCallback,
    offset: Int
) : IndustryCodes(accountId, url, callback, offset) {
    override val serviceTag: String get() = "ImpactSimilarCompanies"
}
