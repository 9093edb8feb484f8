/*
 * Wraps the inputs for subscribing a screener list whose criteria come from a saved screener's
 * details. It exposes the same kind of subscription key and logic key as the predefined variant
 * but reports FROM_SAVED_SCREENER_DETAILS_RESPONSE as its item type, and keeps the ScreenerDetails
 * public for reading.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic

import qc.ScreenerDetails
import viewport.ViewPortDataHolder

internal class FromSavedScreenerDetailsParams(
        private val customCriteriaDataProvider: ScreenerListSubscriptionLogic.CustomCriteriaDataProvider,
        private val viewPortDataHolder: ViewPortDataHolder,
        val savedScreenerDetailsResponse: ScreenerDetails
) : IScreenerListSubscriptionLogicParams {
    override fun getItemType(): IScreenerListSubscriptionLogicParams.ItemType
        = IScreenerListSubscriptionLogicParams.ItemType.FROM_SAVED_SCREENER_DETAILS_RESPONSE

    override fun getSubscriptionKey(): ViewPortDataHolder
        = this.viewPortDataHolder

    override fun getLogicKey(): ScreenerListSubscriptionLogic.CustomCriteriaDataProvider
        = this.customCriteriaDataProvider

    /**
     * All three fields must be equal, so the same provider and holder with different saved details
     * form two distinct parameter sets; an instance of the predefined variant never equals this
     * one, even with matching keys.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is FromSavedScreenerDetailsParams) {
            return false
        }

        return this.customCriteriaDataProvider == other.customCriteriaDataProvider
                && this.viewPortDataHolder == other.viewPortDataHolder
                && this.savedScreenerDetailsResponse == other.savedScreenerDetailsResponse
    }

    /**
     * Mirrors equals: the provider hash is the seed, then the holder and details are each folded
     * in with 31.
     */
    override fun hashCode(): Int {
        var res = this.customCriteriaDataProvider.hashCode()
        res = 31 * res + this.viewPortDataHolder.hashCode()
        res = 31 * res + this.savedScreenerDetailsResponse.hashCode()

        return res
    }

    override fun toString(): String {
        return "FromSavedScreenerDetailsParams(" +
                "customCriteriaDataProvider=$customCriteriaDataProvider" +
                ", viewPortDataHolder=$viewPortDataHolder" +
                ", savedScreenerDetailsResponse=$savedScreenerDetailsResponse" +
                ")"
    }
}
