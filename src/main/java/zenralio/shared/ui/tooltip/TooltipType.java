/*
 * Lists the app's tooltips, each with its title and body string ids and two flags: show once, and
 * has an action. For show-once types, shouldBeShown and saveAsShown share one comma-joined list of
 * type names kept in UserPersistentStorage. saveAsShown appends a name only when it is absent, and
 * shouldBeShown reads the same list. DUMMY has no texts and is never shown.
 */
package zenralio.shared.ui.tooltip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The app's tooltips. Introductions are shown once per user (their names are kept in the user's
 * storage once shown); info tooltips are shown each time the user asks for them.
 */
public enum TooltipType {
    /**
     * Title and body ids are 0, so TooltipFactory builds nothing for it and shouldBeShown answers
     * false.
     */
    DUMMY(0, 0, false, false),
    ACCOUNT_MENU_INTRODUCTION(R.string.shell_tooltip_account_menu_title, R.string.shell_tooltip_account_menu_body, true, true),
    LOGIN_PAPER_LIVE(R.string.shell_tooltip_login_paper_live_title, R.string.shell_tooltip_login_paper_live_body, true, false),
    MARKETS_PAGE(R.string.shell_tooltip_markets_page_title, R.string.shell_tooltip_markets_page_body, true, false),
    MFUND_EXCHANGE_AD(R.string.shell_tooltip_mfund_exchange_title, R.string.shell_tooltip_mfund_exchange_body, true, false),
    /**
     * Info tooltips have no title (id 0) and are not show-once, so they are shown each time they
     * are asked for.
     */
    PNL_INFO(0, R.string.shell_tooltip_pnl_info, false, false),
    PNL_UNAVAILABLE_INFO(0, R.string.shell_tooltip_pnl_unavailable_info, false, false),
    PNL_UNAVAILABLE_INCOMPLETE_INFO(0, R.string.shell_tooltip_pnl_unavailable_incomplete_info, false, false),
    INCOMPLETE_TRADES_INFO(0, R.string.shell_tooltip_incomplete_trades_info, false, false),
    PRESET_ERROR_HELP(0, R.string.shell_tooltip_preset_error_help, false, false);

    /**
     * Names are joined and split on this; enum names cannot contain a comma, so the split gives
     * back each name whole.
     */
    private static final String SEPARATOR = ",";

    private final int m_titleId;
    private final int m_bodyId;
    private final boolean m_showOnce;
    private final boolean m_hasAction;

    TooltipType(int titleId, int bodyId, boolean showOnce, boolean hasAction) {
        m_titleId = titleId;
        m_bodyId = bodyId;
        m_showOnce = showOnce;
        m_hasAction = hasAction;
    }

    public int titleId() {
        return m_titleId;
    }

    public int bodyId() {
        return m_bodyId;
    }

    public boolean showOnce() {
        return m_showOnce;
    }

    public boolean hasAction() {
        return m_hasAction;
    }

    /** False for an introduction the user has already seen, and while no user storage exists. */
    public boolean shouldBeShown() {
        if (this == DUMMY) {
            return false;
        }
        if (!m_showOnce) {
            return true;
        }
        final UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // With no user storage, a show-once tooltip is not shown.
        return storage != null && !shownTooltips(storage).contains(name());
    }

    public static void saveAsShown(TooltipType type) {
        saveAsShown(type, UserPersistentStorage.getInstance());
    }

    public static void saveAsShown(TooltipType type, UserPersistentStorage storage) {
        if (storage == null || type == null) {
            return;
        }
        final List<String> shown = shownTooltips(storage);
        // Duplicates are skipped, so saving ACCOUNT_MENU_INTRODUCTION twice stores it once, and
        // storage is written only when the list changes.
        if (!shown.contains(type.name())) {
            shown.add(type.name());
            storage.setShownTooltips(String.join(SEPARATOR, shown));
        }
    }

    private static List<String> shownTooltips(UserPersistentStorage storage) {
        final String value = storage.getShownTooltips();
        final List<String> list = new ArrayList<>();
        // A null or empty stored value gives an empty list. The result is a fresh ArrayList
        // because the list from Arrays.asList cannot grow, and saveAsShown adds to it.
        if (value != null && !value.isEmpty()) {
            list.addAll(Arrays.asList(value.split(SEPARATOR)));
        }
        return list;
    }
}
