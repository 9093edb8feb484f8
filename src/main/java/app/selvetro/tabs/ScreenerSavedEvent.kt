/*
 * Wraps a single screener name string as an event object.
 */
package app.selvetro.tabs

class ScreenerSavedEvent(val newScreenerName: String)
