package screener.list.viewmodel

import utils.RequestState

/**
 * One-off event telling the screen that a save request changed state.
 */
class LoadingState(val requestState: RequestState)
