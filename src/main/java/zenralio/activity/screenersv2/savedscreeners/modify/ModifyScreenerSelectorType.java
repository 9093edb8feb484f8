/*
 * Lists four screener selectors, each pairing a drawable icon id, a label string from
 * AndroidResources and a flag for whether it acts through a popup menu. Labels are looked up once,
 * while the enum constants are built during class initialization, and are then held as final
 * fields.
 */
package zenralio.activity.screenersv2.savedscreeners.modify;

import app.resources.AndroidResources;

import zenralio.app.R;

import java.util.Objects;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ModifyScreenerSelectorType {
    /**
     * Each label passes through Objects.requireNonNull, so a null string from AndroidResources
     * throws a NullPointerException during class initialization and leaves the whole enum unusable
     * rather than storing null.
     */
    REGION(
            R.drawable.ic_globe,
            Objects.requireNonNull(AndroidResources.getString(R.string.REGION), "getString(...) must not be null"),
            true
    ),
    PRODUCT(
            R.drawable.ic_categories,
            Objects.requireNonNull(AndroidResources.getString(R.string.PRODUCT), "getString(...) must not be null"),
            true
    ),
    INDUSTRY(
            R.drawable.ic_company_fundamental,
            Objects.requireNonNull(AndroidResources.getString(R.string.INDUSTRY), "getString(...) must not be null"),
            false
    ),
    EXCHANGE(
            R.drawable.ic_exchange,
            Objects.requireNonNull(AndroidResources.getString(R.string.EXCHANGE), "getString(...) must not be null"),
            false
    );

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    ModifyScreenerSelectorType(int iconResId, String label, boolean isPopupMenuAction) {
        this.iconResId = iconResId;
        this.label = label;
        this.isPopupMenuAction = isPopupMenuAction;
    }

    public static EnumEntries<ModifyScreenerSelectorType> getEntries() {
        return $ENTRIES;
    }

    private final int iconResId;

    public final int getIconResId() {
        return iconResId;
    }

    private final String label;

    public final String getLabel() {
        return label;
    }

    private final boolean isPopupMenuAction;

    /**
     * True for REGION and PRODUCT only; INDUSTRY and EXCHANGE return false.
     */
    public final boolean isPopupMenuAction() {
        return isPopupMenuAction;
    }
}
