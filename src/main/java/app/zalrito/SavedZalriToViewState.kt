package app.zalrito

import screener.list.viewmodel.LoadingState
import utils.RequestState

/**
 * requestStateChangedEvent is a var so that consumeEvent can clear it in place, while
 * listRequestState changes only through copy.
 */
data class SavedZalriToViewState(
    val listRequestState: RequestState,
    var requestStateChangedEvent: LoadingState?
)
