/*
 * Wraps BriteZaFragmentParams so they can travel as the openBriteZaEvent of ScreenerListViewState.
 */
package app.screener.state

import briteza.BriteZaFragmentParams

class ParamsHolder(val params:BriteZaFragmentParams)
