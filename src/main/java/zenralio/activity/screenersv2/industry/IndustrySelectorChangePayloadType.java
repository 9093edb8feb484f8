package zenralio.activity.screenersv2.industry;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Payload types used when notifying changes in the industry selector.
 */
public enum IndustrySelectorChangePayloadType {
    TOGGLE_OPENED_STATE;

    /**
     * Built once from values(), so getEntries returns the same list instance on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<IndustrySelectorChangePayloadType> getEntries() {
        return $ENTRIES;
    }
}
