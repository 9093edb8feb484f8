/*
 * Models the kinds of position event as a fixed set of shared instances. Each has a one-character
 * code, display labels and a sort rank. Every constructor call appends the new instance to the
 * static values list, which fromLabel scans, while fromCode and fromName map codes and names by
 * switch. Instances compare equal by code, but isBuy, isClosing, the other category tests and
 * getOppositeSide compare by identity against the constants. Labels are resolved once, when the
 * class initializes.
 */
package control;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import html.HtmlUtils;
import utils.Logger;
import strings.StringUtils;

public class PositionEventType {
    /**
     * One-character key used by fromCode, equals and hashCode.
     */
    public final char code;
    public final String label;
    /**
     * Set only for BUY and SELL; getAltLabel falls back to label when it is null.
     */
    public final String altLabel;
    public final String shortLabel;
    public final String longLabel;
    public final int sortOrder;

    /**
     * Must stay declared above the constants, because static initializers run in text order and
     * each constant's constructor adds to this list. Holds instances in creation order, UNKNOWN
     * first, and also grows with any instance created later through the public constructors.
     */
    public static final List values = new ArrayList();

    /**
     * The Integer.MAX_VALUE rank puts UNKNOWN after every other type in ascending sortOrder; the
     * others run from 1 to 16.
     */
    public static final PositionEventType UNKNOWN = new PositionEventType('?', "", Integer.MAX_VALUE);
    /** The side used when none can be told. */
    public static final PositionEventType DEFAULT = UNKNOWN;
    public static final PositionEventType BUY = new PositionEventType('B',
                HtmlUtils.resolve(HtmlUtils.BUY_LABEL_KEY),
                AndroidResources.getString(StringIds.BUY_ALT_ID),
                HtmlUtils.resolve(HtmlUtils.BUY_SHORT_KEY),
                HtmlUtils.resolve(HtmlUtils.BUY_LONG_KEY),
            1);
    public static final PositionEventType SELL = new PositionEventType('S',
            HtmlUtils.resolve(HtmlUtils.SELL_LABEL_KEY),
            AndroidResources.getString(StringIds.SELL_ALT_ID),
            HtmlUtils.resolve(HtmlUtils.SELL_SHORT_KEY),
            HtmlUtils.resolve(HtmlUtils.SELL_LONG_KEY), 2);
    public static final PositionEventType EXERCISE = new PositionEventType('E',
            HtmlUtils.resolve(HtmlUtils.EXERCISE_LABEL_KEY),
            HtmlUtils.resolve(HtmlUtils.EXERCISE_SHORT_KEY),
            HtmlUtils.resolve(HtmlUtils.EXERCISE_LABEL_KEY), 3);
    public static final PositionEventType LAPSE = new PositionEventType('L', HtmlUtils.resolve(HtmlUtils.LAPSE_LABEL_KEY), 4);
    public static final PositionEventType ASSIGNED = new PositionEventType('A',
            HtmlUtils.resolve(HtmlUtils.ASSIGNED_LABEL_KEY),
            HtmlUtils.resolve(HtmlUtils.ASSIGNED_LABEL_KEY),
            HtmlUtils.resolve(HtmlUtils.ASSIGNED_LABEL_KEY), 5);
    public static final PositionEventType EXPIRED = new PositionEventType('X',
            HtmlUtils.resolve(HtmlUtils.EXPIRED_LABEL_KEY),
            HtmlUtils.resolve(HtmlUtils.EXPIRED_LABEL_KEY),
            HtmlUtils.resolve(HtmlUtils.EXPIRED_LABEL_KEY), 6);
    public static final PositionEventType AUTOEXERCISE = new PositionEventType('U', HtmlUtils.resolve(HtmlUtils.AUTOEXERCISE_LABEL_KEY), 7);
    public static final PositionEventType INVEST = new PositionEventType('I', HtmlUtils.resolve(HtmlUtils.INVEST_LABEL_KEY), 8);
    public static final PositionEventType DIVEST = new PositionEventType('D', HtmlUtils.resolve(HtmlUtils.DIVEST_LABEL_KEY), 9);
    public static final PositionEventType REBALANCE = new PositionEventType('R', HtmlUtils.resolve(HtmlUtils.REBALANCE_LABEL_KEY), 10);
    public static final PositionEventType INTENT_TO_DELIVER = new PositionEventType('V', HtmlUtils.resolve(HtmlUtils.INTENT_TO_DELIVER_LABEL_KEY), 11);
    public static final PositionEventType INTENT_TO_RECEIVE = new PositionEventType('C', HtmlUtils.resolve(HtmlUtils.INTENT_TO_RECEIVE_LABEL_KEY), 12);
    public static final PositionEventType REQUEST_TO_DELIVER = new PositionEventType('T', HtmlUtils.resolve(HtmlUtils.REQUEST_TO_DELIVER_LABEL_KEY), 13);
    public static final PositionEventType EXCHANGE = new PositionEventType('F',
            HtmlUtils.resolve(HtmlUtils.EXCHANGE_LABEL_KEY),
            HtmlUtils.resolve(HtmlUtils.EXCHANGE_SHORT_KEY),
            HtmlUtils.resolve(HtmlUtils.EXCHANGE_LABEL_KEY), 14);
    public static final PositionEventType NETTING = new PositionEventType('N', HtmlUtils.resolve(HtmlUtils.NETTING_LABEL_KEY), 15);
    public static final PositionEventType CANCEL = new PositionEventType('~',
            HtmlUtils.resolve(HtmlUtils.CANCEL_LABEL_KEY), 16);

    /**
     * Uses label for both the short and long labels and leaves altLabel null, so LAPSE, for
     * example, has all three equal.
     */
    public PositionEventType(char code, String label, final int sortOrder) {
        this(code, label, null, label, label, sortOrder);
    }

    public PositionEventType(char code, String label, String shortLabel, final String longLabel, int sortOrder) {
        this(code, label, null, shortLabel, longLabel, sortOrder);
    }

    /**
     * Registers the instance in values. Aliases such as DEFAULT, BUY_SIDE and SELL_SIDE reuse
     * existing objects and add no entries.
     */
    public PositionEventType(char code, String label, String altLabel, final String shortLabel, final String longLabel, final int sortOrder) {
        this.code = code;
        this.label = label;
        this.altLabel = altLabel;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        values.add(this);
        this.sortOrder = sortOrder;
    }

    /**
     * Rejects null as well as UNKNOWN. Because the test is identity, a separately built instance
     * with code '?' equals UNKNOWN yet counts as known here.
     */
    public static boolean isKnown(PositionEventType eventType) {
        return eventType != null && eventType != UNKNOWN;
    }

    /**
     * '?' has no case and lands in default, which returns UNKNOWN, as it does for any unlisted
     * character.
     */
    public static PositionEventType fromCode(char code) {
        switch (code) {
            case 'B':
                return BUY;
            case 'S':
                return SELL;
            case 'E':
                return EXERCISE;
            case 'L':
                return LAPSE;
            case 'A':
                return ASSIGNED;
            case 'X':
                return EXPIRED;
            case 'F':
                return EXCHANGE;
            case 'U':
                return AUTOEXERCISE;
            case 'N':
                return NETTING;
            case 'I':
                return INVEST;
            case 'D':
                return DIVEST;
            case 'R':
                return REBALANCE;
            case 'V':
                return INTENT_TO_DELIVER;
            case 'C':
                return INTENT_TO_RECEIVE;
            case 'T':
                return REQUEST_TO_DELIVER;
            case '~':
                return CANCEL;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Scans values in creation order and returns the first type whose label matches, so if two
     * labels resolve to the same text, the earlier constant wins. With no match, it falls back to
     * fromCode on the first character. An unmatched "Buy order" yields BUY by its 'B', while "Zed"
     * yields UNKNOWN.
     */
    public static PositionEventType fromLabel(String label) {
        if (StringUtils.isEmpty(label)) {
            return UNKNOWN;
        } else {
            PositionEventType eventType = null;
            for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                PositionEventType aType = (PositionEventType) iterator.next();
                if (StringUtils.equalStrings(aType.getLabel(), label)) {
                    eventType = aType;
                    break;
                }
            }

            return eventType != null ? eventType : fromCode(label.charAt(0));
        }
    }

    public static PositionEventType fromName(String name) {
        // Matches constant names case-sensitively. "CANCEL", "UNKNOWN" and any other text return
        // UNKNOWN, and a null name throws NullPointerException from the string switch.
        switch (name) {
            case "INVEST":
                return INVEST;
            case "INTENT_TO_DELIVER":
                return INTENT_TO_DELIVER;
            case "REBALANCE":
                return REBALANCE;
            case "NETTING":
                return NETTING;
            case "EXCHANGE":
                return EXCHANGE;
            case "EXERCISE":
                return EXERCISE;
            case "EXPIRED":
                return EXPIRED;
            case "REQUEST_TO_DELIVER":
                return REQUEST_TO_DELIVER;
            case "AUTOEXERCISE":
                return AUTOEXERCISE;
            case "BUY":
                return BUY;
            case "SELL":
                return SELL;
            case "LAPSE":
                return LAPSE;
            case "ASSIGNED":
                return ASSIGNED;
            case "INTENT_TO_RECEIVE":
                return INTENT_TO_RECEIVE;
            case "DIVEST":
                return DIVEST;
            default:
                return UNKNOWN;
        }
    }

    public char getCode() {
        return this.code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            PositionEventType that = (PositionEventType) obj;
            // Equality rests on the code alone; labels and sort order play no part.
            return this.code == that.getCode();
        } else {
            return false;
        }
    }

    /**
     * Defined only for BUY and SELL. Every other type logs an error, printing its label through
     * toString, and returns null, which callers need to handle.
     */
    public PositionEventType getOppositeSide() {
        if (this.isBuy()) {
            return SELL;
        } else if (this.isSell()) {
            return BUY;
        } else {
            Logger.error("invalid side=" + this + " to getOppositeSide");
            return null;
        }
    }

    public boolean isBuy() {
        // Identity test: a separately built 'B' instance equals BUY but is not a buy here. The
        // other category tests below behave the same way.
        return this == BUY;
    }

    public boolean isClosing() {
        return this == EXERCISE || this == LAPSE || this == AUTOEXERCISE;
    }

    /**
     * Hashes the code, matching equals.
     */
    @Override
    public int hashCode() {
        // The char widens to int, so BUY hashes to 66 and SELL to 83.
        return this.code;
    }

    public boolean isPositionChange() {
        return this == INVEST || this == DIVEST || this == REBALANCE;
    }

    public boolean isDelivery() {
        return this == INTENT_TO_DELIVER || this == INTENT_TO_RECEIVE || this == REQUEST_TO_DELIVER;
    }

    public boolean isSell() {
        return this == SELL;
    }

    public String getLabel() {
        return this.label;
    }

    public String getAltLabel() {
        // For every constant except BUY and SELL, this returns label.
        return this.altLabel == null ? this.label : this.altLabel;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public String getShortLabel() {
        return this.shortLabel;
    }

    public String getLongLabel() {
        return this.longLabel;
    }

    @Override
    public String toString() {
        // Returns label, so UNKNOWN prints as its empty label.
        return this.label;
    }

    /** The buy and sell sides under the names the impact legs view reads. */
    public static final PositionEventType BUY_SIDE = BUY;
    public static final PositionEventType SELL_SIDE = SELL;

    /** The side's label, as shown to the user. */
    public String name() {
        return label;
    }
}
