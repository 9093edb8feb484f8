package app.screener

import zenralio.activity.screenersv2.location.UIScreenerLocationItem

/** What the location selector shows: its rows, in tree order. */
data class ScreenerLocationState(
    val itemList: List<UIScreenerLocationItem>
)
