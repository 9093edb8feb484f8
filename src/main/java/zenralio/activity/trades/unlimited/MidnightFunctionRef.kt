package zenralio.activity.trades.unlimited

// Bound reference to the subscription's midnight callback
internal fun midnightCallback(subscription: UnlimitedTradesSubscription): () -> Unit =
    subscription::onMidnight
