/*
 * Turns the numeric, label and date fields of an OrderMessageDialog into display text through
 * static helpers. Numbers get a fixed scale taken from their decimal form. The contract label
 * combines position event labels with the short, long and transaction texts. Dates go through
 * DateUtil, and missing input yields null or an empty label.
 */
package app.format;

import android.text.TextUtils;

import control.AppConfig;
import control.PositionEventType;

import java.math.BigDecimal;
import java.util.Calendar;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;

import utils.DateUtil;
import utils.Logger;
import utils.NumberUtils;

import orders.OrderMessageDialog;

import strings.StringUtils;

/**
 * Formats OrderMessageDialog fields to display strings.
 */
public abstract class ValueFormatter {

    /**
     * Returns null for null, invalid or unparseable values. The scale comes from the value's
     * decimal form: 2.5 has scale 1 and is formatted with scale 1. 1.0E10 has a negative scale, so
     * scale 2 is used instead.
     */
    public static String formatNumber(final Double v) {

        String s = null;
        if ((v != null) && Logger.isValidNumber(v)) {
            try {
                final BigDecimal b = BigDecimal.valueOf(v);
                int scale = b.scale();
                if (scale < 0) {
                    scale = 2;
                }
                s = NumberUtils.formatFixed(v, scale);
            } catch (NumberFormatException nfe) {
                // invalid value will be not displayed
            }
        }

        return s;
    }

    public static String formatPrimaryValue(OrderMessageDialog orderMsg) {
        return formatNumber(orderMsg.getPrimaryValue());
    }

    public static String formatSecondaryValue(OrderMessageDialog orderMsg) {
        return formatNumber(orderMsg.getSecondaryValue());
    }

    public static String formatTertiaryValue(OrderMessageDialog orderMsg) {
        return formatNumber(orderMsg.getTertiaryValue());
    }

    /**
     * Returns an empty label when there is no event code, or when the code maps to no
     * PositionEventType. For a position change, a non-empty short text and the transaction text
     * are kept; otherwise the event's short label and the long text (or empty) are used. Example:
     * a position change with short "A", transaction "T" and master display on gives "A", the
     * master suffix in parentheses, a space, then "T".
     */
    public static CharSequence buildContractLabel(OrderMessageDialog orderMsg, boolean isInMaster) {
        final Character eventCode = orderMsg.getEventCode();
        String shortStr = orderMsg.getShortText();
        String longStr = orderMsg.getLongText();
        String transaction = orderMsg.getTransactionText();

        boolean isMasterVisible = AppConfig.instance().settings().isMasterLabelEnabled() && isInMaster;

        PositionEventType posEventType = (eventCode != null) ?
                PositionEventType.fromCode(eventCode) : null;
        if (posEventType != null) {
            shortStr = !StringUtils.isNotEmpty(shortStr) || !posEventType.isPositionChange() ? posEventType.getShortLabel() : shortStr;
            if (isMasterVisible) {
                shortStr = shortStr + " (" + AndroidResources.getString(StringIds.masterSuffix) + ")";
            }
            longStr = StringUtils.isNotEmpty(transaction) && posEventType.isPositionChange() ? transaction : StringUtils.isEmpty(longStr) ? "" : longStr;
            return TextUtils.concat(shortStr, " ", longStr);
        }

        return "";
    }


    /**
     * Null when the order message has no date text; otherwise that text is formatted with the
     * given calendar.
     */
    public static String formatExpiryDate(OrderMessageDialog orderMsg, Calendar calendar) {
        final String dateStr = orderMsg.getDateText();
        return StringUtils.isNotEmpty(dateStr) ?
                DateUtil.formatDateTime(dateStr, calendar) : null;
    }
}
