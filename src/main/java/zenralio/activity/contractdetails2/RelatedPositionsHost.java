package zenralio.activity.contractdetails2;

/**
 * The screen of a related-positions section: it keeps the section's list, so that a section made
 * again (the screen's sections rebuilt) shows the list it had.
 */
public interface RelatedPositionsHost {

    /** The list kept for the section, or null for a new one. */
    RelatedPositionsData getData();

    /** Keeps the section's list. */
    void setAdapter(RelatedPositionsData data);
}
