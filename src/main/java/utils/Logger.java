/*
 * Every public log method funnels into write, which drops debug lines when the debug switch is off
 * and not forced. It then prints the line to logcat under one tag and forwards it to the running
 * LogManager's logger, if one is found by reflection. The switches are volatile statics, so a
 * setter called on one thread is seen by logging calls on others. The value-check, default,
 * collection and text helpers share no state with the logging part, and the number checks build on
 * isUnsetMarker and isValid.
 */
package utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import android.util.Log;

/**
 * Static logging facade of the app, backed by android.util.Log. When a LogManager runs, each
 * message also goes to its logger, so it reaches the log files that the log bundle uploads.
 * <p>
 * It also holds the small value checks that callers use next to their log lines. Numbers use the
 * app's "unset" marker: the type's MAX_VALUE (Double.MAX_VALUE, Integer.MAX_VALUE, Long.MAX_VALUE).
 */
public final class Logger {
    /**
     * Tag for every logcat line written here; the priority, not the tag, separates the levels.
     */
    public static final String TAG = "TWS";

    /**
     * Debug switch, on by default; write consults it only for DEBUG-priority lines.
     */
    private static volatile boolean s_debugEnabled = true;
    /**
     * Returned by isTraceEnabled, isFailLogEnabled and isExtLogEnabled; off until
     * setExtLogEnabled(true) is called.
     */
    private static volatile boolean s_extLogEnabled = false;
    /**
     * Returned by isVerbose, which LogSettings forwards; off by default.
     */
    private static volatile boolean s_verbose = false;

    private Logger() {
    }

    // ---------------------------------------------------------------- settings

    public static void setDebugEnabled(boolean enabled) {
        s_debugEnabled = enabled;
    }

    public static void setExtLogEnabled(boolean enabled) {
        s_extLogEnabled = enabled;
    }

    public static void setVerbose(boolean verbose) {
        s_verbose = verbose;
    }

    /**
     * isDebugEnabled, isDebug, isDebugOn, isEnabled and isLoggable all read the same flag, so
     * turning it off switches them all at once.
     */
    public static boolean isDebugEnabled() {
        return s_debugEnabled;
    }

    public static boolean isDebug() {
        return s_debugEnabled;
    }

    public static boolean isDebugOn() {
        return s_debugEnabled;
    }

    public static boolean isEnabled() {
        return s_debugEnabled;
    }

    public static boolean isLoggable() {
        return s_debugEnabled;
    }

    public static boolean isTraceEnabled() {
        return s_extLogEnabled;
    }

    public static boolean isFailLogEnabled() {
        return s_extLogEnabled;
    }

    public static boolean isExtLogEnabled() {
        return s_extLogEnabled;
    }

    public static boolean isVerbose() {
        return s_verbose;
    }

    // ---------------------------------------------------------------- writing

    private static volatile java.lang.reflect.Field s_instanceField;
    /**
     * Cached reflective handles to LogManager's public static instance and logger fields, filled
     * on first use and kept afterwards.
     */
    private static volatile java.lang.reflect.Field s_loggerField;
    /**
     * Set once the lookup fails; nothing here clears it, so after that target() returns null at
     * once and never retries.
     */
    private static volatile boolean s_noLogManager;

    /** The running LogManager's logger (looked up by name: LogManager is optional in a build). */
    private static logging.Logger target() {
        if (s_noLogManager) {
            return null;
        }
        try {
            // The field assigned last is the one tested: s_instanceField is written before
            // s_loggerField, so a thread that sees s_loggerField set through the volatile write
            // also sees s_instanceField.
            if (s_loggerField == null) {
                Class<?> c = Class.forName("utils.LogManager");
                s_instanceField = c.getField("instance");
                s_loggerField = c.getField("logger");
            }
            // A null instance means no LogManager is running right now, so nothing is forwarded;
            // the cached fields stay, so a manager started later is picked up.
            return s_instanceField.get(null) != null ? (logging.Logger) s_loggerField.get(null) : null;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            // A missing class, a missing public field, or a logger field of another type all end
            // here and turn forwarding off for good.
            s_noLogManager = true;
            return null;
        }
    }

    private static void write(int priority, String message, Throwable error, boolean force) {
        // Only DEBUG lines are filtered: info, warning and error lines always reach logcat
        // whatever the switch, and force lets a single debug line through while debug is off.
        if (priority == Log.DEBUG && !force && !s_debugEnabled) {
            return;
        }
        // Logcat always gets non-null text: with no message the throwable's message is used, so
        // err(new IOException("disk full")) prints disk full plus the stack, and an exception
        // without a message prints null.
        String text = message == null ? (error != null ? String.valueOf(error.getMessage()) : "null") : message;
        // The stack trace follows the text on new lines in one println call, so it stays a single
        // logcat entry.
        if (error != null) {
            Log.println(priority, TAG, text + '\n' + Log.getStackTraceString(error));
        } else {
            Log.println(priority, TAG, text);
        }
        // Forwarding comes after the logcat write, so an absent or failing target never costs the
        // logcat line.
        logging.Logger target = target();
        if (target != null) {
            try {
                switch (priority) {
                    case Log.ERROR:
                        // Errors pass the caller's raw message, which may be null, together with
                        // the throwable; the other levels pass only the computed text, so a
                        // throwable given to warning or debug reaches logcat but not the target.
                        target.err(message, error);
                        break;
                    case Log.WARN:
                        target.warning(text);
                        break;
                    case Log.DEBUG:
                    case Log.VERBOSE:
                        // DEBUG and VERBOSE go to debug without the force flag, which has already
                        // been applied above.
                        target.debug(text);
                        break;
                    default:
                        // Everything else, here INFO, goes to log together with the force flag.
                        target.log(text, force);
                        break;
                }
            } catch (RuntimeException ignored) {
                // The log thread must never break the caller.
            }
        }
    }

    // log / info (Log.INFO)

    public static void log(String message) {
        // log, info, logInfo, logMessage, logFlagged, logDetailed and logInfoLine all write at
        // INFO; their boolean overloads only pass force on to the target, since INFO lines are
        // never filtered.
        write(Log.INFO, message, null, false);
    }

    public static void log(String message, boolean force) {
        write(Log.INFO, message, null, force);
    }

    public static void log(String message, Throwable error) {
        write(Log.INFO, message, error, false);
    }

    public static void info(String message) {
        write(Log.INFO, message, null, false);
    }

    public static void info(String message, boolean force) {
        write(Log.INFO, message, null, force);
    }

    public static void logInfo(String message) {
        write(Log.INFO, message, null, false);
    }

    public static void logInfo(String message, boolean force) {
        write(Log.INFO, message, null, force);
    }

    public static void logMessage(String message) {
        write(Log.INFO, message, null, false);
    }

    public static void logMessage(String message, boolean force) {
        write(Log.INFO, message, null, force);
    }

    public static void logFlagged(String message, boolean force) {
        write(Log.INFO, message, null, force);
    }

    public static void logDetailed(String message, boolean force) {
        write(Log.INFO, message, null, force);
    }

    public static void logInfoLine(String message) {
        write(Log.INFO, message, null, false);
    }

    // debug / trace (Log.DEBUG, dropped unless debug is enabled or forced)

    public static void debug(String message) {
        // Every debug, logDebug and trace overload writes at DEBUG, so each is dropped while the
        // switch is off unless force is true; debug with a throwable has no force and is dropped
        // too.
        write(Log.DEBUG, message, null, false);
    }

    public static void debug(String message, boolean force) {
        write(Log.DEBUG, message, null, force);
    }

    public static void debug(String message, Throwable error) {
        write(Log.DEBUG, message, error, false);
    }

    public static void logDebug(String message) {
        write(Log.DEBUG, message, null, false);
    }

    public static void logDebug(String message, boolean force) {
        write(Log.DEBUG, message, null, force);
    }

    public static void trace(String message) {
        write(Log.DEBUG, message, null, false);
    }

    public static void trace(String message, boolean force) {
        write(Log.DEBUG, message, null, force);
    }

    // warning (Log.WARN)

    public static void warning(String message) {
        // Warning-level overloads: force has no effect here, since only DEBUG lines are filtered
        // and the target's warning call takes no flag.
        write(Log.WARN, message, null, false);
    }

    public static void warning(String message, boolean force) {
        write(Log.WARN, message, null, force);
    }

    public static void warning(String message, Throwable error) {
        write(Log.WARN, message, error, false);
    }

    public static void warn(String message) {
        write(Log.WARN, message, null, false);
    }

    public static void warn(String message, boolean force) {
        write(Log.WARN, message, null, force);
    }

    public static void warn(String message, Throwable error) {
        write(Log.WARN, message, error, false);
    }

    public static void logWarning(String message) {
        write(Log.WARN, message, null, false);
    }

    public static void logWarning(String message, Throwable error) {
        write(Log.WARN, message, error, false);
    }

    // error (Log.ERROR)

    public static void error(String message) {
        // Error-level overloads differ only in name; with a null message the throwable's own
        // message becomes the logcat text, and force changes nothing at this level.
        write(Log.ERROR, message, null, false);
    }

    public static void error(String message, boolean force) {
        write(Log.ERROR, message, null, force);
    }

    public static void error(String message, Throwable error) {
        write(Log.ERROR, message, error, false);
    }

    public static void error(Throwable error) {
        write(Log.ERROR, null, error, false);
    }

    public static void err(String message) {
        write(Log.ERROR, message, null, false);
    }

    public static void err(String message, boolean force) {
        write(Log.ERROR, message, null, force);
    }

    public static void err(String message, Throwable error) {
        write(Log.ERROR, message, error, false);
    }

    public static void err(Throwable error) {
        write(Log.ERROR, null, error, false);
    }

    public static void logError(String message) {
        write(Log.ERROR, message, null, false);
    }

    public static void logError(String message, boolean force) {
        write(Log.ERROR, message, null, force);
    }

    public static void logError(String message, Throwable error) {
        write(Log.ERROR, message, error, false);
    }

    public static void logException(Throwable error) {
        write(Log.ERROR, null, error, false);
    }

    public static void logException(String message, Throwable error) {
        write(Log.ERROR, message, error, false);
    }

    public static void exception(String message, Throwable error) {
        write(Log.ERROR, message, error, false);
    }

    public static void errorWithCause(String message, Throwable error) {
        write(Log.ERROR, message, error, false);
    }

    /** Logs the message with the stack trace of trace (usually a new Exception made at the call). */
    public static void errorWithTrace(String message, Throwable trace) {
        write(Log.ERROR, message, trace, false);
    }

    public static void reportError(String message) {
        write(Log.ERROR, message, null, false);
    }

    public static void reportError(String message, boolean force) {
        write(Log.ERROR, message, null, force);
    }

    /** Logs a notable event (a warning-level line). */
    public static void logNotable(String message) {
        // Goes through warn, so it is a WARN line and the debug switch never drops it.
        warn(message);
    }

    public static void logErrorLine(String message) {
        write(Log.ERROR, message, null, false);
    }

    // ---------------------------------------------------------------- value checks

    private static boolean isUnsetMarker(Object value) {
        // Only the four boxed types are checked, each against its own MAX_VALUE; a Short, Byte,
        // BigDecimal or any other object is never a marker.
        if (value instanceof Double) {
            return ((Double) value).doubleValue() == Double.MAX_VALUE;
        }
        if (value instanceof Float) {
            return ((Float) value).floatValue() == Float.MAX_VALUE;
        }
        if (value instanceof Integer) {
            return ((Integer) value).intValue() == Integer.MAX_VALUE;
        }
        if (value instanceof Long) {
            long l = (Long) value;
            // Integer ids widened to long keep the int marker.
            return l == Long.MAX_VALUE || l == Integer.MAX_VALUE;
        }
        return false;
    }

    /** Null or the type's unset marker. */
    public static boolean isUnset(Object value) {
        // Example: isUnset(Integer.MAX_VALUE) and isUnset(null) are true, isUnset(0) is false.
        return value == null || isUnsetMarker(value);
    }

    public static boolean isUnsetOrNull(Object value) {
        return isUnset(value);
    }

    public static boolean isUnsetLong(long value) {
        // Unlike isUnset on a boxed Long, this checks only Long.MAX_VALUE, so a widened
        // Integer.MAX_VALUE counts as set here.
        return value == Long.MAX_VALUE;
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    /** A number that is set: not null, not NaN or infinite, not the unset marker. */
    public static boolean isValid(Object value) {
        // Non-numbers fail here, so a numeric String such as "5" is not valid; the double
        // conversion then rejects NaN and the infinities of Double or Float.
        if (!(value instanceof Number) || isUnsetMarker(value)) {
            return false;
        }
        // Example: 12.5 passes, while Double.NaN and Integer.MAX_VALUE fail.
        double d = ((Number) value).doubleValue();
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    /**
     * isInvalid, isInvalidNumber, isMissing, isUndefined, isNullValue, isInvalidInt and
     * isInvalidLong are all plain negations of isValid, so isInvalidInt(5L) is false, as for any
     * set number.
     */
    public static boolean isInvalid(Object value) {
        return !isValid(value);
    }

    public static boolean isValidNumber(Object value) {
        return isValid(value);
    }

    public static boolean isInvalidNumber(Object value) {
        return !isValid(value);
    }

    public static boolean isMissing(Object value) {
        return !isValid(value);
    }

    public static boolean isUndefined(Object value) {
        return !isValid(value);
    }

    public static boolean isNullValue(Object value) {
        return !isValid(value);
    }

    public static boolean isNaN(double value) {
        return Double.isNaN(value);
    }

    public static boolean isNullOrNaN(Double value) {
        // The null test comes first because Double.isNaN unboxes its argument.
        return value == null || Double.isNaN(value);
    }

    public static boolean isEmptyDouble(Double value) {
        // These typed forms use isUnset, so null counts as empty too, and isEmptyLong also treats
        // Integer.MAX_VALUE as unset.
        return isUnset(value);
    }

    public static boolean isEmptyLong(Long value) {
        return isUnset(value);
    }

    public static boolean isNullInteger(Integer value) {
        return isUnset(value);
    }

    public static boolean isInvalidInt(Object value) {
        return !isValid(value);
    }

    public static boolean isInvalidLong(Object value) {
        return !isValid(value);
    }

    /** A quantity or price that is not a positive, set number. */
    public static boolean isInvalidQuantity(Object value) {
        // The short-circuit keeps the cast from running on non-numbers; 0 and -1.5 are invalid
        // quantities, 2 is not.
        return !isValid(value) || ((Number) value).doubleValue() <= 0;
    }

    /** An id is set when it is a valid number other than 0 and not negative. */
    public static boolean isValidId(Object value) {
        // longValue truncates, so 0.5 becomes 0 and is not a valid id, while 7.9 passes as 7.
        return isValid(value) && ((Number) value).longValue() > 0;
    }

    public static boolean isInvalidId(Object value) {
        return !isValidId(value);
    }

    public static boolean isNegative(Object value) {
        // Invalid input gives false for isNegative, isZero and isValidStep alike, so false does
        // not mean the opposite test holds.
        return isValid(value) && ((Number) value).doubleValue() < 0;
    }

    public static boolean isZero(Object value) {
        return isValid(value) && ((Number) value).doubleValue() == 0;
    }

    /** A price step must be a set number above zero. */
    public static boolean isValidStep(Object value) {
        return isValid(value) && ((Number) value).doubleValue() > 0;
    }

    // ---------------------------------------------------------------- defaults

    public static <T> T valueOrDefault(T value, T defaultValue) {
        // valueOrDefault, valueOr and orDefault return the same thing; the NonNull marks on
        // orDefault are hints for tools and are not checked at run time.
        return value != null ? value : defaultValue;
    }

    public static <T> T valueOr(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** The value, or the (non-null) default when the value is null. */
    @androidx.annotation.NonNull
    public static <T> T orDefault(T value, @androidx.annotation.NonNull T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean toBoolean(Boolean value, boolean defaultValue) {
        // The Boolean forms toBoolean, isTrueOr, booleanOrDefault, getBooleanOrDefault,
        // booleanValue and parseBoolean unbox only after the null check.
        return value != null ? value : defaultValue;
    }

    /** A flag given as text ("true"/"false"); the default when there is none. */
    public static boolean toBoolean(String value, boolean defaultValue) {
        // Boolean.parseBoolean treats anything but true in any case as false, so "1" or "yes" give
        // false here, not the default; parseBoolean(String, boolean) is the lenient form.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public static boolean isTrueOr(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean booleanOrDefault(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean getBooleanOrDefault(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean booleanValue(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean parseBoolean(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** "true"/"false" (any case), "1"/"0", "y"/"n"; anything else gives defaultValue. */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // Trimming first makes " Y " read as true; "yes" or an empty string fall through to the
        // default.
        String v = value.trim();
        if ("true".equalsIgnoreCase(v) || "1".equals(v) || "y".equalsIgnoreCase(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v) || "n".equalsIgnoreCase(v)) {
            return false;
        }
        return defaultValue;
    }

    public static int intOrDefault(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static long getLongOrDefault(Long value, long defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** A number's int value, or the parsed text; null or unparsable text gives defaultValue. */
    public static int intValue(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Numbers are truncated and narrowed: 3.9 gives 3, and a Long beyond int range wraps
            // around.
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // Text is trimmed and must be a plain integer: " 12 " gives 12, while "1.5" or
                // "1,200" give the default.
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    /** A number's double value, or the parsed text; null or unparsable text gives null. */
    public static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                // Double.valueOf accepts forms such as "1e3" or "NaN" but not grouping commas, so
                // "1,5" gives null.
                return Double.valueOf(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- collections

    private static int sizeOf(Object value) {
        // Size behind all the emptiness checks; null counts as zero.
        if (value == null) {
            return 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).size();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).size();
        }
        if (value instanceof CharSequence) {
            // Text length is raw, so a string of spaces is not empty here, unlike with hasText.
            return ((CharSequence) value).length();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value);
        }
        // Any other object, such as a boxed number, counts as one element, so isEmpty(0) is false.
        return 1;
    }

    /** Null, or a collection, map, array or text without elements. */
    public static boolean isEmpty(Object value) {
        // isEmpty, isEmptyList and isNullOrEmpty share this test; isNotEmpty, hasItems and
        // hasValue are its opposite.
        return sizeOf(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return sizeOf(value) > 0;
    }

    public static boolean hasItems(Object value) {
        return sizeOf(value) > 0;
    }

    public static boolean hasValue(Object value) {
        return sizeOf(value) > 0;
    }

    public static boolean isEmptyList(Object value) {
        return sizeOf(value) == 0;
    }

    public static boolean isNullOrEmpty(Object value) {
        return sizeOf(value) == 0;
    }

    public static String join(Collection<?> items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
            // Items go through StringBuilder.append, so a null element prints as null; a separator
            // goes only between items, so [a, b, c] with "," gives "a,b,c".
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        // Arrays.asList wraps the array as a list so the collection join can be reused.
        return items == null ? "" : join(java.util.Arrays.asList(items), separator);
    }

    // ---------------------------------------------------------------- text

    public static boolean areEqual(Object a, Object b) {
        // areEqual, isEqual and equalsSafe all defer to Objects.equals, which treats two nulls as
        // equal.
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean textEquals(CharSequence a, CharSequence b) {
        // Compares toString contents, so a StringBuilder holding ab equals the String ab, which
        // Objects.equals would not report; two nulls are equal, one null is not.
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static boolean sameText(CharSequence a, CharSequence b) {
        return textEquals(a, b);
    }

    public static boolean stringsEqual(CharSequence a, CharSequence b) {
        return textEquals(a, b);
    }

    public static boolean hasText(CharSequence text) {
        // Whitespace-only text counts as no text.
        return text != null && text.toString().trim().length() > 0;
    }

    public static boolean contains(CharSequence text, CharSequence part) {
        // Either argument being null gives false instead of throwing.
        return text != null && part != null && text.toString().contains(part);
    }

    /** Text to show: null becomes empty. */
    public static CharSequence processText(CharSequence text) {
        return text == null ? "" : text;
    }
}
