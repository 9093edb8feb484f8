/*
 * Gathers stateless static helpers in groups: emptiness, null-to-text conversion and formatting,
 * equality, number checks and a network query. Many public methods are aliases of one core.
 * Emptiness goes through sizeOf, text equality through sameText, and general equality through
 * Objects.equals. MAX_VALUE of Integer, Long or Double marks an unset number: isUnset recognises
 * it and formatPrice shows it as "".
 */
package strings;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Null-safe text and value helpers shared by the whole app. Numbers use the app's "unset" marker,
 * the type's MAX_VALUE.
 */
public final class StringUtils {
    private StringUtils() {
    }

    // ---------------------------------------------------------------- emptiness

    private static int sizeOf(Object value) {
        // Measures text length, collection or map size, or the length of any array, primitive ones
        // included. Null gives 0 and any other object 1, so a value such as Integer 0 counts as
        // non-empty.
        if (value == null) {
            return 0;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).size();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).size();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value);
        }
        return 1;
    }

    /** Null, or text, a collection, map or array without elements. */
    public static boolean isEmpty(Object value) {
        return sizeOf(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return sizeOf(value) > 0;
    }

    public static boolean isNullOrEmpty(Object value) {
        return sizeOf(value) == 0;
    }

    public static boolean isEmptyText(String value) {
        return isEmpty(value);
    }

    public static boolean isNotEmptyText(String value) {
        return isNotEmpty(value);
    }

    public static boolean isPresent(Object value) {
        return isNotEmpty(value);
    }

    public static boolean hasValue(Object value) {
        return isNotEmpty(value);
    }

    public static boolean hasEntries(Object value) {
        return isNotEmpty(value);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isBlank(CharSequence text) {
        // String.trim drops every character up to U+0020, so tabs and line breaks count as blank
        // but a non-breaking space does not; e.g. " \t" is blank.
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean isNonBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean hasText(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /** True when any of the values is non-empty text. */
    public static boolean hasAnyValue(CharSequence... values) {
        // A null array or no arguments gives false, and null or empty entries are passed over.
        if (values != null) {
            for (CharSequence v : values) {
                if (isNotEmpty(v)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when every value is non-empty (and at least one is given). */
    public static boolean allNotEmpty(Object... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (Object v : values) {
            // isEmpty is true for null, so one null argument makes the whole result false.
            if (isEmpty(v)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- null to text

    public static String notNull(String text) {
        // The six null-to-empty methods all behave alike: null becomes "" and any other text is
        // returned as it is.
        return text == null ? "" : text;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String safe(String text) {
        return text == null ? "" : text;
    }

    public static String nullAsEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The object's text, or null for null. */
    public static String asString(Object value) {
        // Differs from toStr and toString only for null, which stays null here instead of becoming
        // the text "null".
        return value == null ? null : value.toString();
    }

    /** The object's text, or "null" for null (for log lines). */
    public static String toStr(Object value) {
        return String.valueOf(value);
    }

    public static String toString(Object value) {
        return String.valueOf(value);
    }

    /** Trimmed text; null stays null. */
    public static String normalize(String text) {
        return text == null ? null : text.trim();
    }

    /** Path with backslashes turned to slashes and repeated slashes collapsed; null gives "". */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        // Backslashes are replaced before the collapse, so a backslash next to a slash also ends
        // as one slash. A leading double slash becomes a single one as well.
        return path.replace('\\', '/').replaceAll("/{2,}", "/");
    }

    /** Text shown in a view: null becomes empty, surrounding blanks are dropped. */
    public static String toDisplay(String text) {
        // Behaves like normalize except that null gives "", so callers never get null back.
        return text == null ? "" : text.trim();
    }

    public static String toDisplayText(String text) {
        return toDisplay(text);
    }

    /** Formatted value text without surrounding blanks; null gives "". */
    public static String format(String text) {
        return toDisplay(text);
    }

    /** Value text without markup characters that the server adds to formatted values. */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        // The non-breaking space is turned into a plain space before trim, because String.trim
        // does not remove U+00A0. The left-to-right and right-to-left marks are then deleted.
        return text.replace("\u00a0", " ").replaceAll("[\\u200e\\u200f]", "").trim();
    }

    /** Keeps digits, sign, decimal point and exponent of a number text: " $1 234.5 " -> "1234.5". */
    public static String cleanNumberText(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters are kept by kind, not by position, so the result need not parse. Group
            // separators such as commas are dropped: "1,234.5" gives "1234.5".
            if (Character.isDigit(c) || c == '-' || c == '+' || c == '.' || c == 'E' || c == 'e') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Log text: single line, at most 1000 characters. */
    public static String toLogString(String text) {
        if (text == null) {
            return "null";
        }
        String oneLine = text.replace('\n', ' ').replace('\r', ' ');
        // Longer text keeps its first 1000 characters followed by "...".
        return oneLine.length() > 1000 ? oneLine.substring(0, 1000) + "..." : oneLine;
    }

    public static String toUrlValue(Object value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding over UTF-8: a space becomes "+" and reserved
            // characters are percent-encoded, e.g. "a b&c" gives "a+b%26c".
            return java.net.URLEncoder.encode(value.toString(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value.toString();
        }
    }

    /** The value zero-padded to width digits: (7, 2) -> "07", (123, 2) -> "123". */
    public static String pairToString(int value, int width) {
        // The sign goes before the padding and does not count toward width, e.g. (-5, 3) gives
        // "-005". Digits longer than width are never cut.
        String digits = Integer.toString(Math.abs(value));
        StringBuilder sb = new StringBuilder(width + 1);
        if (value < 0) {
            sb.append('-');
        }
        for (int i = digits.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    /** A price with at least 2 and at most 8 decimals; null gives "". */
    public static String formatPrice(Double price) {
        // The unset marker and NaN also give "".
        if (price == null || price == Double.MAX_VALUE || Double.isNaN(price)) {
            return "";
        }
        // Groups thousands with commas and keeps two fixed plus six optional decimals. English
        // symbols fix the comma and the dot whatever the device locale, e.g. 1234.5 gives
        // "1,234.50".
        DecimalFormat format = new DecimalFormat("#,##0.00######", new DecimalFormatSymbols(Locale.ENGLISH));
        // BigDecimal.valueOf goes through Double.toString, so 0.1 is formatted as 0.1 and not as
        // its binary expansion. Digits past the eighth decimal are rounded half-even.
        return format.format(BigDecimal.valueOf(price));
    }

    /** The error text that callers publish. */
    public static String createError(String message) {
        return message == null ? "" : message;
    }

    /** Splits on separator; with trim each part is trimmed. Empty text gives an empty list. */
    public static List<String> split(String text, String separator, boolean trim) {
        List<String> result = new ArrayList<>();
        // Unlike StringSplitter, empty pieces are kept: "a,,b" split on "," gives ["a", "", "b"]
        // and "a," gives ["a", ""]. Text without the separator gives a one-element list.
        if (text == null || text.length() == 0) {
            return result;
        }
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            String part = text.substring(start, index);
            result.add(trim ? part.trim() : part);
            // Skipping the whole separator length keeps matches of a multi-character separator
            // from overlapping.
            start = index + separator.length();
        }
        String last = text.substring(start);
        result.add(trim ? last.trim() : last);
        return result;
    }

    public static List<String> split(String text, String separator) {
        return split(text, separator, false);
    }

    public static List<String> split(String text, char separator, boolean trim) {
        return split(text, String.valueOf(separator), trim);
    }

    // ---------------------------------------------------------------- equality

    public static boolean areEqual(Object a, Object b) {
        // Objects.equals treats two nulls as equal and one null as unequal, and otherwise calls
        // a.equals(b). Each alias below shares this, and valuesDiffer is its negation.
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalObjects(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsObjects(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqualObject(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean valuesEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean valuesDiffer(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areSame(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSameAccount(Object a, Object b) {
        return Objects.equals(a, b);
    }

    private static boolean sameText(CharSequence a, CharSequence b) {
        // Compares the toString texts, so a String and a StringBuilder with the same characters
        // are equal. Objects.equals would report them as unequal, since String.equals needs a
        // String.
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static boolean textEquals(CharSequence a, CharSequence b) {
        return sameText(a, b);
    }

    public static boolean equalStrings(CharSequence a, CharSequence b) {
        return sameText(a, b);
    }

    public static boolean stringsEqual(CharSequence a, CharSequence b) {
        return sameText(a, b);
    }

    public static boolean equalsStrings(CharSequence a, CharSequence b) {
        return sameText(a, b);
    }

    public static boolean isSameString(CharSequence a, CharSequence b) {
        return sameText(a, b);
    }

    public static boolean isSameName(CharSequence a, CharSequence b) {
        return sameText(a, b);
    }

    public static boolean stringsDiffer(CharSequence a, CharSequence b) {
        return !sameText(a, b);
    }

    /** Equal text, where null and "" count as the same. */
    public static boolean isSameOrEmpty(CharSequence a, CharSequence b) {
        return sameText(a == null ? "" : a, b == null ? "" : b);
    }

    public static boolean doublesEqual(double a, double b) {
        // Double.compare makes NaN equal to NaN. The absolute tolerance of 1e-10 makes 0.1 + 0.2
        // equal to 0.3, and 0.0 equal to -0.0.
        return Double.compare(a, b) == 0 || Math.abs(a - b) < 1e-10;
    }

    // ---------------------------------------------------------------- numbers

    /** a <= b; null on either side counts as no limit (true). */
    public static boolean lessOrEqual(Double a, Double b) {
        return a == null || b == null || a <= b;
    }

    public static boolean isZero(Number value) {
        // Compares via doubleValue, so 0L, 0.0 and -0.0 all count as zero. Null does not.
        return value != null && value.doubleValue() == 0;
    }

    /** Null or the type's MAX_VALUE. */
    public static boolean isUnset(Object value) {
        if (value == null) {
            return true;
        }
        // Only Integer, Long and Double markers are recognised; a Float or Short at its MAX_VALUE,
        // or any text, counts as set.
        if (value instanceof Integer) {
            return (Integer) value == Integer.MAX_VALUE;
        }
        if (value instanceof Long) {
            return (Long) value == Long.MAX_VALUE;
        }
        if (value instanceof Double) {
            return (Double) value == Double.MAX_VALUE;
        }
        return false;
    }

    public static boolean isSet(Object value) {
        // A Boolean is set only when it is true. Null is unset here, so it gives false.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return !isUnset(value);
    }

    public static boolean isEmptyInteger(Integer value) {
        return isUnset(value);
    }

    /** A decimals count is set when it is neither negative nor the unset marker. */
    public static boolean isDecimalsSet(int decimals) {
        return decimals >= 0 && decimals != Integer.MAX_VALUE;
    }

    public static boolean isNumeric(String text) {
        if (isBlank(text)) {
            return false;
        }
        try {
            // After trimming, parseDouble also accepts forms such as "1e3", "NaN", "Infinity" and
            // "1d", while "1,5" fails.
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- device

    @SuppressWarnings("deprecation")
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // getSystemService can give null, which is passed on as null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** "true"/"1"/"y" (any case) give true; anything else false. */
    public static boolean parseBoolean(String value) {
        return utils.Logger.parseBoolean(value, false);
    }
}
