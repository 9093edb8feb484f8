package zenralio.activity.fyi

import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.fyi.BaseFyiTableModelAdapter

class FyiSubscription2(key: BaseSubscription.SubscriptionKey) : FyiSubscription(key) {
    // Goes on directly without showing the disclaimer.
    override fun performDisclaimer(
        adapter: BaseFyiTableModelAdapter,
        disclaimerText: String,
        origin: BaseFyiTableModelAdapter.Origin,
        currentPage: String?
    ) {
        // The disclaimer text is ignored; the adapter continues from the given origin and page.
        adapter.proceed(origin, currentPage)
    }

}
