package app.sort

/**
 * The options of a fresh sort pick (see SortSelection); none beyond marking the pick.
 */
class SortOptions
