package app.screener.criteria

/** One-off event: the criteria screen is done and hands back the chosen criteria. */
class CriteriaResult(val selectedCriteria: CriteriaSnapshot)
