package history;

/** Which list of time periods a contract offers: chart periods or history periods. */
public enum PeriodKind {
    CHART,
    HISTORY
}
