/*
 * Defines the kinds of BriteZa screen as enum constants. Each constant holds a prompt shown at the
 * top, the text of its action button, and extra market data column flags to request. WATCHLIST is
 * the only constant.
 */
package zenralio.activity.briteza;

import zenralio.app.R;

import app.resources.AndroidResources;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import marketdata.ColumnIds;

public enum BriteZaType {
    /**
     * Both strings are read from resources once, when the enum is first initialized, and kept for
     * the life of the class. If a lookup returns null, requireNonNull throws a
     * NullPointerException with that message and enum initialization fails.
     */
    WATCHLIST(Objects.requireNonNull(AndroidResources.getString(R.string.WATCHLIST_SELECTOR_PROMPT), "getString(...) must not be null"), Objects.requireNonNull(AndroidResources.getString(R.string.ADD_TO_WATCH_LIST), "getString(...) must not be null"), CollectionsKt.listOf(ColumnIds.WATCHLIST_FLAG));

    private final List<Integer> additionalMktDataFlags;
    private final String actionButtonText;
    private final String topText;

    private static final EnumEntries<BriteZaType> ENTRIES = EnumEntriesKt.enumEntries(values());

    BriteZaType(String topText, String actionButtonText, List<Integer> additionalMktDataFlags) {
        this.topText = topText;
        this.actionButtonText = actionButtonText;
        this.additionalMktDataFlags = additionalMktDataFlags;
    }

    public final List<Integer> getAdditionalMktDataFlags() {
        return this.additionalMktDataFlags;
    }

    public final String getActionButtonText() {
        return this.actionButtonText;
    }

    public final String getTopText() {
        return this.topText;
    }

    public static EnumEntries<BriteZaType> getEntries() {
        return ENTRIES;
    }

}
