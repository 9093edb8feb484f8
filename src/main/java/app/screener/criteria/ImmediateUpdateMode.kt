package app.screener.criteria

/**
 * One-off event: the criteria list was replaced and scrolls back to the top at once.
 */
class ImmediateUpdateMode
