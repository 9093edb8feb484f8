/*
 * Pairs a Record with an hourglass state, carried as openContractDetailsEvent in
 * ScreenerListViewState.
 */
package app.screener.state

import zenralio.shared.activity.base.ActivityBaseHolder

import control.Record

class RecordHourglassState(val record: Record, val mdRequestHourglassState: ActivityBaseHolder.MdRequestHourglassState)
