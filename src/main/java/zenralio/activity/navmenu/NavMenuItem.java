/*
 * Menu node contract: each item reports a Type whose explicit int code, not its ordinal,
 * identifies the row kind.
 */
package zenralio.activity.navmenu;

import zenralio.shared.ui.TreeAdapter;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface NavMenuItem extends TreeAdapter.TreeNode {

    Type getType();

    /**
     * The codes are fixed and leave gaps (14, 25, 28, 29 and 36 are unused), so getValue and
     * ordinal differ from PENDING_TASKS_OPEN_URL onward; for example, LOG_OUT has ordinal 15 but
     * value 16.
     */
    enum Type {
        HEADER(0),
        FOOTER(1),
        BASIC_TWS(2),
        TOP_ACTIONS(3),
        EXPANDABLE(4),
        EXPANDED(5),
        EXPANDED_ACCOUNT(6),
        EXPANDED_TRANSFERS(7),
        EXPANDED_RESEARCH(8),
        EXPANDED_HELP(9),
        SPACING(10),
        DEBIT_CARD(11),
        TWO_FACTOR_TWS(12),
        FRIEND_REFERRAL(13),

        PENDING_TASKS_OPEN_URL(15),

        LOG_OUT(16),
        IMPACT_ACCOUNT_SUMMARY(17),
        BASIC_IMPACT(18),
        TWO_FACTOR_IMPACT(19),

        ADS(20),
        PENDING_TASKS_OPEN_URL_IMPACT(21),
        EXCESS_LIQUIDITY(22),
        COMPLETE_APPLICATION(23),
        EXPANDED_TRADE(24),

        CARBON_OFFSETS(26),
        IMPACT_FRIEND_REFERRAL(27),

        ACCOUNT_MENU_TOP_ACTION_BUTTON(30),
        ACCOUNT_MENU_ACTION_BUTTONS(31),

        SESSION_PAUSED(32),

        ACCOUNT_MENU_GENERAL_ITEM(33),
        DIVIDER(34),
        ACCOUNT_SELECTOR(35),
        NAV_MENU_DEPRECATION_BANNER(37),
        ALL_BALANCES(38),
        ACCOUNT_SUMMARY(39),
        ACCOUNT_MENU_COLOR_DOT_ITEM(40),
        ACCOUNT_MENU_PROMINENT_REDIRECT_ITEM(41),
        ACCOUNT_MENU_PROMINENT(42);

        private final int value;
        /**
         * Built once from values(), so getEntries returns the same Kotlin EnumEntries list on
         * every call.
         */
        private static final EnumEntries<Type> $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Type> getEntries() {
            return $ENTRIES;
        }

        Type(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }
}
