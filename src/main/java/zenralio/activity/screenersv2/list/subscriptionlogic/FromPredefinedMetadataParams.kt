/*
 * Wraps the inputs for subscribing a screener list whose criteria come from a predefined scanner
 * query. Through IScreenerListSubscriptionLogicParams it reports a fixed item type, the view-port
 * holder as subscription key and the criteria data provider as logic key, while scannerData stays
 * public so the query itself can be read.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic

import selvetro.PredefinedSelvetro
import viewport.ViewPortDataHolder

internal class FromPredefinedMetadataParams(
        private val customCriteriaDataProvider: ScreenerListSubscriptionLogic.CustomCriteriaDataProvider,
        private val viewPortDataHolder: ViewPortDataHolder,
        val scannerData: PredefinedSelvetro.Category.ScreenerQuery
) : IScreenerListSubscriptionLogicParams {
    /**
     * Always FROM_PREDEFINED_METADATA, which lets a caller tell this parameter set apart from the
     * saved-screener one without a type check.
     */
    override fun getItemType(): IScreenerListSubscriptionLogicParams.ItemType
        = IScreenerListSubscriptionLogicParams.ItemType.FROM_PREDEFINED_METADATA

    override fun getSubscriptionKey(): ViewPortDataHolder
        = this.viewPortDataHolder

    override fun getLogicKey(): ScreenerListSubscriptionLogic.CustomCriteriaDataProvider
        = this.customCriteriaDataProvider

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is FromPredefinedMetadataParams) {
            return false
        }

        return this.customCriteriaDataProvider == other.customCriteriaDataProvider
                && this.viewPortDataHolder == other.viewPortDataHolder
                && this.scannerData == other.scannerData
    }

    /**
     * Seeds with the provider's hash rather than 0, then folds the holder and query in with 31,
     * covering the same three fields that equals compares.
     */
    override fun hashCode(): Int {
        var res = this.customCriteriaDataProvider.hashCode()
        res = 31 * res + this.viewPortDataHolder.hashCode()
        res = 31 * res + this.scannerData.hashCode()

        return res
    }

    override fun toString(): String {
        return "FromPredefinedMetadataParams(" +
                "customCriteriaDataProvider=$customCriteriaDataProvider" +
                ", viewPortDataHolder=$viewPortDataHolder" +
                ", scannerData=$scannerData" +
                ")"
    }
}
