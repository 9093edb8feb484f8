/*
 * Holds the text carried as openSaveScreenerDialogEvent in ScreenerListViewState.
 */
package app.screener.state

class PrefillState(val prefillText: String)
