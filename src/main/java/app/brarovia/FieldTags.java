/*
 * Defines every protocol field tag as a static constant; each constructor registers its tag by
 * wire id and name while the class initializes, so the lookups work as soon as the class is
 * loaded. Reading goes through text(), which takes a FieldSource, a Map keyed by id text or
 * Integer, or a raw separator-joined body; the typed subclasses then convert that text with the
 * to* helpers, and absent or unparsable text gives null. Writing goes through format(), which
 * builds TagValue objects or "id=value" strings, and append() joins fields with WireFormat.SEP.
 * Most public methods are aliases that delegate to one of these two paths.
 */
package app.brarovia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import login.LoginTags;

/**
 * The field tags of the trading protocol. Each tag has a numeric wire id and knows how to read its
 * value from a message ({@link FieldSource}: a parsed message, a map of wire ids, or a raw body)
 * and how to write a "tag=value" field. Typed tags (integer, long, double, boolean) convert the
 * text they read; a value that does not convert reads as null.
 */
public final class FieldTags {
    /**
     * Only a holder of static members; it is never instantiated.
     */
    private FieldTags() {
    }

    /** Anything that holds protocol fields by wire id. */
    public interface FieldSource {
        /**
         * Must return the tag's text or null when absent; text() passes the result on unchanged,
         * so null means absent to every reader.
         */
        String fieldValue(int tag);
    }

    /** One tag with its value, as sent to the server. */
    public static final class TagValue implements FieldValue, tags.OrderTag {
        /**
         * The value is wire text already: when built through of(), a Boolean is "1" or "0" and
         * null is the empty string.
         */
        public final TagHandler tag;
        public final String value;

        public TagValue(TagHandler tag, String value) {
            this.tag = tag;
            this.value = value;
        }

        /**
         * Unlike TagHandler.getTag(), which returns the int id, getTag() here returns the handler
         * itself.
         */
        public int getId() { return tag.getId(); }
        public TagHandler getTag() { return tag; }
        public TagHandler getHandler() { return tag; }
        public String getValue() { return value; }

        @Override
        public String toString() {
            // Same "id=value" form that TagHandler.m() gives for the same value, e.g. CONID.of(42)
            // prints "32=42".
            return tag.getId() + "=" + value;
        }
    }

    /**
     * Declared before the tag constants because static initializers run in text order and each tag
     * constructor writes into these maps; below the constants they would still be null during
     * registration and class loading would fail.
     */
    private static final Map<Integer, TagHandler> BY_ID = new ConcurrentHashMap<>();
    /**
     * Keys are the exact names passed in, so lookups are case-sensitive: "Ga" and "GA" are
     * different keys.
     */
    private static final Map<String, TagHandler> BY_NAME = new ConcurrentHashMap<>();
    /** Maps a value tag to its foreign-exchange counterpart. */
    public static final Map<TagHandler, TagHandler> FX_TAGS = new HashMap<>();

    /** Base of all tags; each kind of tag reads its values as its own type. */
    public abstract static class TagHandler {
        private final int m_id;
        private final String m_name;

        /**
         * Registration happens here, so merely building a TagHandler subclass instance adds it to
         * both maps.
         */
        protected TagHandler(int id, String name) {
            m_id = id;
            m_name = name;
            // putIfAbsent: the first tag built with an id keeps that id in the lookups; a later
            // tag with the same id still works through its own constant, but byTag() returns the
            // first.
            BY_ID.putIfAbsent(id, this);
            // Plain put: with a repeated name, the last tag built wins byName().
            BY_NAME.put(name, this);
        }

        /** Converts the wire text; null when it does not convert. */
        protected abstract Object convert(String text);

        /** The wire text of a value. */
        protected String format(Object value) {
            // Booleans are checked first so true writes "1" and false writes "0", which
            // toBoolean() reads back as true and false.
            if (value instanceof Boolean) {
                return ((Boolean) value) ? "1" : "0";
            }
            // Null writes as empty text, so CONID.m(null) gives "32="; any other value goes
            // through String.valueOf, e.g. 1.5 gives "1.5".
            return value == null ? "" : String.valueOf(value);
        }

        public int getId() { return m_id; }
        public int id() { return m_id; }
        public int getTag() { return m_id; }
        public int tag() { return m_id; }
        /**
         * Decimal id text, e.g. "32" for CONID; text() uses it as the first Map key.
         */
        public String getKey() { return Integer.toString(m_id); }
        public String key() { return Integer.toString(m_id); }
        public String name() { return m_name; }
        /** How many tags the registry knows (the items a factory over the tags can make). */
        public int size() { return BY_ID.size(); }
        /** 16 for the tags of a repeating group (its start tag and the tags with an FX counterpart), else 0. */
        public int getType() { return this == GROUP_START || FX_TAGS.containsKey(this) ? 16 : 0; }

        // ---- reading ----

        /** The raw text of this tag in the data, or null. */
        public String text(Object data) {
            // Null data reads the same as an absent field.
            if (data == null) {
                return null;
            }
            // FieldSource is checked before Map and CharSequence, so an object that is both is
            // read through fieldValue().
            if (data instanceof FieldSource) {
                return ((FieldSource) data).fieldValue(m_id);
            }
            if (data instanceof Map) {
                Map map = (Map) data;
                // The id text key is tried first, e.g. {"32": "100"} gives "100" for CONID.
                Object v = map.get(key());
                if (v == null) {
                    // Falls back to the Integer key, so {32: 100} also gives "100".
                    v = map.get(m_id);
                }
                // Non-text values become text, e.g. a Double 1.5 becomes "1.5" and is then
                // converted by the typed readers.
                return v == null ? null : String.valueOf(v);
            }
            // Any CharSequence (String, StringBuilder) is taken as a raw wire body and scanned by
            // readBody().
            if (data instanceof CharSequence) {
                return readBody(data.toString(), m_id);
            }
            // Any other type reads as absent; no exception is thrown.
            return null;
        }

        /** The index-th value of this tag in a message (a tag may repeat), or null. */
        public String getAt(Object data, int index) {
            if (data instanceof messages.MessageType) {
                // A MessageType can hold a tag more than once; all of its values are read here in
                // one list.
                java.util.List<String> all = ((messages.MessageType) data).getAll(m_id);
                // Negative or too large indexes give null, e.g. index 2 of a tag present twice.
                return index >= 0 && index < all.size() ? all.get(index) : null;
            }
            // Other data holds at most one value per tag, so only index 0 can give a value.
            return index == 0 ? text(data) : null;
        }

        /**
         * Reads through convert(), so the result type depends on the subclass; each subclass
         * overrides it with its own return type.
         */
        public Object getValue(Object data) { return convert(text(data)); }
        public Object get(Object data) { return getValue(data); }
        public Object find(Object data) { return getValue(data); }
        public Object lookup(Object data) { return getValue(data); }
        public Object read(Object data) { return getValue(data); }
        public Object extract(Object data) { return getValue(data); }
        public Object k(Object data) { return getValue(data); }
        public Object j(Object data) { return getValue(data); }
        public Object i(Object data) { return getValue(data); }
        public Object l(Object data) { return getValue(data); }

        /**
         * These typed readers ignore the tag's own kind: intValue() on a text tag still parses,
         * and getString() on CONID gives the raw text.
         */
        public String getString(Object data) { return text(data); }
        public String stringValue(Object data) { return text(data); }
        /**
         * Null when absent or empty, otherwise true only for "1", "true" or "Y".
         */
        public Boolean booleanValue(Object data) { return toBoolean(text(data)); }
        public Integer intValue(Object data) { return toInteger(text(data)); }
        public Long longValue(Object data) { return toLong(text(data)); }
        public Double doubleValue(Object data) { return toDouble(text(data)); }
        public String getText(Object data) { return text(data); }
        public String extractText(Object data) { return text(data); }
        /**
         * A field sent as "32=" counts as present, because its text is empty, not null.
         */
        public boolean isPresent(Object data) { return text(data) != null; }

        public Integer getInteger(Object data) { return toInteger(text(data)); }
        /**
         * Absent or unparsable text gives 0, which looks the same as a real 0; use getInteger() to
         * tell them apart.
         */
        public int getInt(Object data) { Integer v = getInteger(data); return v == null ? 0 : v; }
        public Long getLong(Object data) { return toLong(text(data)); }
        public Double getDouble(Object data) { return toDouble(text(data)); }
        public Boolean getBoolean(Object data) { return toBoolean(text(data)); }
        /**
         * True only for a value that reads as true; absent reads false.
         */
        public boolean isSet(Object data) { return Boolean.TRUE.equals(getBoolean(data)); }

        // ---- writing ----

        public TagValue of(Object value) { return new TagValue(this, format(value)); }
        public TagValue create(Object value) { return of(value); }
        public TagValue withValue(Object value) { return of(value); }
        /**
         * The boolean is boxed, so it writes "1" or "0".
         */
        public TagValue withFlag(boolean value) { return of(value); }
        /**
         * The long is boxed and written by String.valueOf, e.g. 5000000000 gives "5000000000".
         */
        public TagValue ofLong(long value) { return of(value); }
        public TagValue createNumeric(Number value) { return of(value); }
        public TagValue parse(Object value) { return of(value); }
        /**
         * No time formatting is done; the object is written with String.valueOf like any other
         * value.
         */
        public TagValue withTime(Object value) { return of(value); }
        /** A binary value, written as hex digits (two per byte). */
        public TagValue withBytes(byte[] value) {
            // The array must not be null, since the loop reads it directly; an empty array gives
            // an empty value.
            StringBuilder hex = new StringBuilder();
            for (byte b : value) {
                // Masking with 0xff turns a negative byte into two digits: (byte) -1 gives "ff",
                // so {0x0a, (byte) 0xff} gives "0aff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return of(hex.toString());
        }

        /** The "tag=value" text of one field. */
        public String m(Object value) { return getId() + "=" + format(value); }
        /**
         * The i(String) and l(String) writers overload the i(Object) and l(Object) readers; a call
         * whose argument is statically a String picks the writer and returns "id=value".
         */
        public String n(Object value) { return m(value); }
        public String i(String value) { return m(value); }
        public String l(String value) { return m(value); }

        /** Appends this field to a wire body under construction. */
        public StringBuilder append(StringBuilder sb, Object value) {
            // The separator goes only between fields, so an empty builder gets no leading one:
            // CONID 42 then SYMBOL "X" give "32=42", SEP, "288=X".
            if (sb.length() > 0) {
                sb.append(com.connection.connect.WireFormat.SEP);
            }
            // Returns the same builder so fields can be chained.
            return sb.append(m(value));
        }

        public StringBuilder appendTo(StringBuilder sb, Object value) {
            // The call resolves to the StringBuilder overload by the static type of sb.
            return append(sb, value);
        }

        public StringBuffer appendTo(StringBuffer sb, Object value) {
            // Resolves to the StringBuffer overload, which keeps the same separator rule.
            return append(sb, value);
        }

        /** Appends this field to a wire body under construction (StringBuffer form). */
        public StringBuffer append(StringBuffer sb, Object value) {
            // Same rule as the StringBuilder form: no separator before the first field.
            if (sb.length() > 0) {
                sb.append(com.connection.connect.WireFormat.SEP);
            }
            return sb.append(m(value));
        }

        @Override
        public String toString() {
            // Name and id, e.g. "CONID(32)"; not the wire form, which m() gives.
            return m_name + "(" + m_id + ")";
        }
    }

    /** A tag whose value is text. */
    public static class TagRegistry extends TagHandler {
        /**
         * A text tag: values are returned as read, with no conversion.
         */
        public TagRegistry(int id, String name) { super(id, name); }
        /**
         * Empty text stays "" here, while the typed tags read it as null.
         */
        @Override protected String convert(String text) { return text; }
        /**
         * Returns String so callers need no cast; all the reader aliases below give the same text.
         */
        @Override public String getValue(Object data) { return (text(data)); }
        @Override public String get(Object data) { return (text(data)); }
        @Override public String find(Object data) { return (text(data)); }
        @Override public String lookup(Object data) { return (text(data)); }
        @Override public String read(Object data) { return (text(data)); }
        @Override public String extract(Object data) { return (text(data)); }
        @Override public String k(Object data) { return (text(data)); }
        @Override public String j(Object data) { return (text(data)); }
        @Override public String i(Object data) { return (text(data)); }
        @Override public String l(Object data) { return (text(data)); }
    }

    /**
     * Reads as Integer: "12" gives 12, while "1.0", "abc" and values outside the int range such as
     * "3000000000" give null.
     */
    public static class IntegerTag extends TagHandler {
        public IntegerTag(int id, String name) { super(id, name); }
        /**
         * convert() and all the aliases parse with toInteger(), so every reader agrees.
         */
        @Override protected Integer convert(String text) { return toInteger(text); }
        @Override public Integer getValue(Object data) { return toInteger(text(data)); }
        @Override public Integer get(Object data) { return toInteger(text(data)); }
        @Override public Integer find(Object data) { return toInteger(text(data)); }
        @Override public Integer lookup(Object data) { return toInteger(text(data)); }
        @Override public Integer read(Object data) { return toInteger(text(data)); }
        @Override public Integer extract(Object data) { return toInteger(text(data)); }
        @Override public Integer k(Object data) { return toInteger(text(data)); }
        @Override public Integer j(Object data) { return toInteger(text(data)); }
        @Override public Integer i(Object data) { return toInteger(text(data)); }
        @Override public Integer l(Object data) { return toInteger(text(data)); }
    }

    /**
     * Reads as Long, so "3000000000" fits, while decimals such as "12.5" give null.
     */
    public static class LongTag extends TagHandler {
        public LongTag(int id, String name) { super(id, name); }
        /**
         * Same parse for convert() and every alias, through toLong().
         */
        @Override protected Long convert(String text) { return toLong(text); }
        @Override public Long getValue(Object data) { return toLong(text(data)); }
        @Override public Long get(Object data) { return toLong(text(data)); }
        @Override public Long find(Object data) { return toLong(text(data)); }
        @Override public Long lookup(Object data) { return toLong(text(data)); }
        @Override public Long read(Object data) { return toLong(text(data)); }
        @Override public Long extract(Object data) { return toLong(text(data)); }
        @Override public Long k(Object data) { return toLong(text(data)); }
        @Override public Long j(Object data) { return toLong(text(data)); }
        @Override public Long i(Object data) { return toLong(text(data)); }
        @Override public Long l(Object data) { return toLong(text(data)); }
    }

    /**
     * Reads as Double: "101.25" gives 101.25 and "1e3" gives 1000.0, while "1,5" gives null.
     */
    public static class DoubleTag extends TagHandler {
        public DoubleTag(int id, String name) { super(id, name); }
        @Override protected Double convert(String text) { return toDouble(text); }
        @Override public Double getValue(Object data) { return toDouble(text(data)); }
        @Override public Double get(Object data) { return toDouble(text(data)); }
        @Override public Double find(Object data) { return toDouble(text(data)); }
        @Override public Double lookup(Object data) { return toDouble(text(data)); }
        @Override public Double read(Object data) { return toDouble(text(data)); }
        @Override public Double extract(Object data) { return toDouble(text(data)); }
        @Override public Double k(Object data) { return toDouble(text(data)); }
        @Override public Double j(Object data) { return toDouble(text(data)); }
        @Override public Double i(Object data) { return toDouble(text(data)); }
        @Override public Double l(Object data) { return toDouble(text(data)); }
    }

    /**
     * Three-valued: null when absent or empty, otherwise true for "1", "true" or "Y" and false for
     * any other text.
     */
    public static class BooleanTag extends TagHandler {
        public BooleanTag(int id, String name) { super(id, name); }
        /**
         * Every reader of this class goes through toBoolean(), so "0" and "no" both read false.
         */
        @Override protected Boolean convert(String text) { return toBoolean(text); }
        @Override public Boolean getValue(Object data) { return toBoolean(text(data)); }
        @Override public Boolean get(Object data) { return toBoolean(text(data)); }
        @Override public Boolean find(Object data) { return toBoolean(text(data)); }
        @Override public Boolean lookup(Object data) { return toBoolean(text(data)); }
        @Override public Boolean read(Object data) { return toBoolean(text(data)); }
        @Override public Boolean extract(Object data) { return toBoolean(text(data)); }
        @Override public Boolean k(Object data) { return toBoolean(text(data)); }
        @Override public Boolean j(Object data) { return toBoolean(text(data)); }
        @Override public Boolean i(Object data) { return toBoolean(text(data)); }
        @Override public Boolean l(Object data) { return toBoolean(text(data)); }
        /** Absent reads as false. */
        public boolean isTrue(Object data) { return Boolean.TRUE.equals(getValue(data)); }
    }

    /** A flag field that reads as false when absent. */
    public static class BooleanField extends BooleanTag {
        /**
         * A flag that never reads null through getValue() and its aliases.
         */
        public BooleanField(int id, String name) { super(id, name); }
        /**
         * Absent, empty and unrecognised text all give false; booleanValue() and getBoolean(),
         * inherited from TagHandler, still give null when absent.
         */
        @Override public Boolean getValue(Object data) { return Boolean.TRUE.equals(toBoolean(text(data))); }
        /**
         * These aliases route through getValue(), so they also never give null.
         */
        @Override public Boolean get(Object data) { return getValue(data); }
        @Override public Boolean find(Object data) { return getValue(data); }
        @Override public Boolean k(Object data) { return getValue(data); }
        @Override public Boolean lookup(Object data) { return getValue(data); }
        @Override public Boolean read(Object data) { return getValue(data); }
        @Override public Boolean extract(Object data) { return getValue(data); }
        @Override public Boolean j(Object data) { return getValue(data); }
        @Override public Boolean i(Object data) { return getValue(data); }
        @Override public Boolean l(Object data) { return getValue(data); }
    }

    /** A field that marks the start of an entry; its value is text. */
    public static class Marker extends TagRegistry {
        /**
         * A text tag with one extra check, isEmpty().
         */
        public Marker(int id, String name) { super(id, name); }
        /** True when the field is missing or has an empty value. */
        public boolean isEmpty(Object data) { String t = text(data); return t == null || t.isEmpty(); }
    }

    // ---- conversions ----

    static Integer toInteger(String text) {
        // Null and zero-length text give null without parsing; whitespace-only text passes this
        // check, then trims to "" and fails the parse, so it also gives null.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // Trimming lets " 42 " read as 42.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            // A failed parse ("abc", "4.2", out-of-range) gives null rather than an exception.
            return null;
        }
    }

    static Long toLong(String text) {
        // Same empty and null rule as toInteger().
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // Trimmed like toInteger(), so " 7 " reads as 7.
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            // Decimals and values outside the long range give null.
            return null;
        }
    }

    static Double toDouble(String text) {
        // Same empty and null rule as the other parsers.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // Double.valueOf also accepts "NaN", "Infinity" and exponent forms such as "2.5e2".
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            // Text that is not a Java double literal, such as "1,5", gives null.
            return null;
        }
    }

    static Boolean toBoolean(String text) {
        // Only null or zero-length text gives null; text of spaces trims to "" and reads false.
        if (text == null || text.length() == 0) {
            return null;
        }
        String t = text.trim();
        // Case-insensitive for "true" and "Y": " y " reads true, while "0", "yes" and "false" read
        // false.
        return "1".equals(t) || "true".equalsIgnoreCase(t) || "Y".equalsIgnoreCase(t);
    }

    /** The value of a tag in a raw wire body (type, then tag=value fields). */
    static String readBody(String body, int tag) {
        // The "=" in the prefix keeps tag 3 from matching a field that starts "32=".
        String prefix = tag + "=";
        // Stays null when no field matches.
        String result = null;
        // String.split reads its argument as a regular expression, and trailing empty parts are
        // dropped.
        for (String part : body.split(String.valueOf(com.connection.connect.WireFormat.SEP))) {
            // The leading message-type part matches only if it happens to begin with the prefix.
            if (part.startsWith(prefix)) {
                // The loop does not stop at the first match, so the last occurrence wins: "32=1",
                // SEP, "32=2" gives "2".
                result = part.substring(prefix.length());
            }
        }
        return result;
    }

    // ---- lookups ----

    public static TagHandler byTag(int id) { return BY_ID.get(id); }
    /**
     * Null for an id that no tag registered; with a shared id, the tag built first.
     */
    public static TagHandler forTag(int id) { return BY_ID.get(id); }
    public static TagHandler findByTag(int id) { return BY_ID.get(id); }
    public static TagHandler handlerFor(int id) { return BY_ID.get(id); }

    /** The tag of a wire id given as text ("123"), or null. */
    public static TagHandler forFixId(String id) {
        // Parsed with toInteger(), so " 32 " finds CONID while "abc" and null give null.
        Integer v = toInteger(id);
        return v == null ? null : BY_ID.get(v);
    }

    /**
     * Same lookup as byTag().
     */
    public static TagHandler forFixId(int id) { return BY_ID.get(id); }
    /**
     * Looks up the same id map; group tags are not kept apart here.
     */
    public static TagHandler forGroupFixId(int id) { return BY_ID.get(id); }
    /**
     * Text form, with the same parsing as forFixId(String).
     */
    public static TagHandler forGroupFixId(String id) { return forFixId(id); }
    /**
     * Exact, case-sensitive match; with a repeated name, the last tag built.
     */
    public static TagHandler byName(String name) { return BY_NAME.get(name); }

    public static List<TagHandler> all() {
        // Order follows the ConcurrentHashMap's iteration, not declaration order; a tag whose id
        // an earlier tag already took is not in the list.
        List<TagHandler> list = new ArrayList<>(new java.util.LinkedHashSet<>(BY_ID.values()));
        // A copy made now, wrapped read-only; tags registered later do not appear.
        return Collections.unmodifiableList(list);
    }

    // ---- the tags ----
    // The numbers are the wire ids (the stand-in server and stored messages use them): a tag keeps
    // its id; a new tag takes a new id. The login tags take their ids from login.LoginTags.

    public static final IntegerTag A = new IntegerTag(6130, "A");
    /**
     * Constants are built in declaration order while the class initializes, so wherever two of
     * them share an id, the one declared first is the one the id lookups return.
     */
    public static final TagRegistry ACCOUNT_KEYS = new TagRegistry(1, "ACCOUNT_KEYS");
    public static final TagRegistry ACCOUNT_NUMBER = new TagRegistry(2, "ACCOUNT_NUMBER");
    public static final TagRegistry ACCOUNT_OR_ALLOC_ID = new TagRegistry(3, "ACCOUNT_OR_ALLOC_ID");
    public static final TagRegistry ACTIVE_AMOUNT_VALUE = new TagRegistry(4, "ACTIVE_AMOUNT_VALUE");
    /**
     * A BooleanTag: ACTIVE_FLAG.of(true) writes "5=1", and an absent field reads null.
     */
    public static final BooleanTag ACTIVE_FLAG = new BooleanTag(5, "ACTIVE_FLAG");
    public static final BooleanTag ADVANCED_PROMPT = new BooleanTag(6, "ADVANCED_PROMPT");
    public static final TagRegistry ALLOCATION_ID = new TagRegistry(7, "ALLOCATION_ID");
    public static final TagRegistry AMOUNT_DISPLAY = new TagRegistry(8, "AMOUNT_DISPLAY");
    public static final TagRegistry AMOUNT_NOTE = new TagRegistry(9, "AMOUNT_NOTE");
    public static final TagRegistry ASK = new TagRegistry(10, "ASK");
    public static final TagRegistry ASK_SIZE = new TagRegistry(11, "ASK_SIZE");
    public static final BooleanTag AVAILABLE_FLAG = new BooleanTag(12, "AVAILABLE_FLAG");
    public static final TagRegistry AVAILABLE_TIFS = new TagRegistry(13, "AVAILABLE_TIFS");
    /**
     * The id comes from a LoginTags constant parsed with Integer.parseInt during class
     * initialization; if the text is not a number, FieldTags fails to initialize and none of its
     * tags can be used.
     */
    public static final TagRegistry B = new TagRegistry(Integer.parseInt(LoginTags.TEXT_OFF), "B");
    public static final TagRegistry BASE_LABEL = new TagRegistry(14, "BASE_LABEL");
    public static final TagRegistry BID = new TagRegistry(15, "BID");
    public static final TagRegistry BID_SIZE = new TagRegistry(16, "BID_SIZE");
    public static final TagRegistry BODY = new TagRegistry(17, "BODY");
    public static final TagRegistry CACHED_NAME = new TagRegistry(18, "CACHED_NAME");
    public static final TagRegistry CACHED_NAME_VALUE = new TagRegistry(19, "CACHED_NAME_VALUE");
    public static final TagRegistry CACHED_SYMBOL = new TagRegistry(20, "CACHED_SYMBOL");
    public static final TagRegistry CATEGORY = new TagRegistry(21, "CATEGORY");
    public static final TagRegistry CATEGORY_LABEL = new TagRegistry(22, "CATEGORY_LABEL");
    public static final TagRegistry CHAIN_ROOT_PARENT_CONIDEX = new TagRegistry(23, "CHAIN_ROOT_PARENT_CONIDEX");
    public static final TagRegistry CHANGE = new TagRegistry(24, "CHANGE");
    public static final TagRegistry CHART_PERIODS = new TagRegistry(25, "CHART_PERIODS");
    public static final TagRegistry CLARIFICATION = new TagRegistry(26, "CLARIFICATION");
    public static final TagRegistry CLOSE_LABEL = new TagRegistry(27, "CLOSE_LABEL");
    public static final TagRegistry CLOSE_TIME = new TagRegistry(28, "CLOSE_TIME");
    public static final TagRegistry CODE = new TagRegistry(29, "CODE");
    public static final TagRegistry COMPANY_NAME = new TagRegistry(30, "COMPANY_NAME");
    public static final TagRegistry COMPLIANCE_INFO = new TagRegistry(31, "COMPLIANCE_INFO");
    /**
     * An IntegerTag: "32=12345" reads 12345 and "32=abc" reads null; getString() still gives the
     * raw text.
     */
    public static final IntegerTag CONID = new IntegerTag(32, "CONID");
    /**
     * A text tag, so its value is never parsed.
     */
    public static final TagRegistry CONIDEX = new TagRegistry(33, "CONIDEX");
    public static final TagRegistry CONIDEX_OLD = new TagRegistry(34, "CONIDEX_OLD");
    /**
     * A Marker: isEmpty() is true for both "35=" and an absent field.
     */
    public static final Marker CONID_MARKER = new Marker(35, "CONID_MARKER");
    public static final TagRegistry CONTRACT_CATEGORY = new TagRegistry(36, "CONTRACT_CATEGORY");
    public static final TagRegistry CONTRACT_START = new TagRegistry(37, "CONTRACT_START");
    public static final TagRegistry CONTRACT_STATUS = new TagRegistry(38, "CONTRACT_STATUS");
    public static final TagRegistry COST_REPORT = new TagRegistry(39, "COST_REPORT");
    public static final TagRegistry COST_RULE_KEY = new TagRegistry(40, "COST_RULE_KEY");
    public static final TagRegistry COUNT = new TagRegistry(41, "COUNT");
    public static final TagRegistry COUNTRY_CODE = new TagRegistry(42, "COUNTRY_CODE");
    public static final TagRegistry CRYPTO_DETAIL = new TagRegistry(43, "CRYPTO_DETAIL");
    public static final TagRegistry CRYPTO_FLAG = new TagRegistry(44, "CRYPTO_FLAG");
    public static final TagRegistry CRYPTO_INFO = new TagRegistry(45, "CRYPTO_INFO");
    public static final TagRegistry CRYPTO_LABEL = new TagRegistry(46, "CRYPTO_LABEL");
    public static final TagRegistry CRYPTO_NOTE = new TagRegistry(47, "CRYPTO_NOTE");
    public static final TagRegistry CRYPTO_NOTE_VALUE = new TagRegistry(48, "CRYPTO_NOTE_VALUE");
    public static final TagRegistry CRYPTO_REMARK = new TagRegistry(49, "CRYPTO_REMARK");
    public static final TagRegistry CRYPTO_SUMMARY = new TagRegistry(50, "CRYPTO_SUMMARY");
    public static final TagRegistry CRYPTO_SYMBOL = new TagRegistry(51, "CRYPTO_SYMBOL");
    public static final BooleanTag CRYPTO_TAG_FLAG = new BooleanTag(52, "CRYPTO_TAG_FLAG");
    public static final TagRegistry CRYPTO_TAG_VALUE = new TagRegistry(53, "CRYPTO_TAG_VALUE");
    public static final TagRegistry CRYPTO_TEXT = new TagRegistry(54, "CRYPTO_TEXT");
    public static final TagRegistry CURRENCY = new TagRegistry(55, "CURRENCY");
    public static final TagRegistry D = new TagRegistry(Integer.parseInt(LoginTags.SEC_DEV_INDEX), "D");
    public static final TagRegistry DATA = new TagRegistry(56, "DATA");
    public static final TagRegistry DATA_MODE = new TagRegistry(57, "DATA_MODE");
    public static final TagRegistry DEFAULT_FLAG = new TagRegistry(58, "DEFAULT_FLAG");
    public static final TagRegistry DEFAULT_MINIMUM_QUANTITY = new TagRegistry(59, "DEFAULT_MINIMUM_QUANTITY");
    public static final TagRegistry DELTA = new TagRegistry(60, "DELTA");
    public static final TagRegistry DEPTH_LAST_LAST_PRICE = new TagRegistry(61, "DEPTH_LAST_LAST_PRICE");
    public static final TagRegistry DEPTH_LAST_UPDATE_MD_ENTRY_TYPE = new TagRegistry(62, "DEPTH_LAST_UPDATE_MD_ENTRY_TYPE");
    public static final TagRegistry DEPTH_LAST_UPDATE_TYPE = new TagRegistry(63, "DEPTH_LAST_UPDATE_TYPE");
    public static final TagRegistry DEPTH_QUOTE_TICK_CRYPTO = new TagRegistry(64, "DEPTH_QUOTE_TICK_CRYPTO");
    public static final TagRegistry DEPTH_QUOTE_TICK_STOCK = new TagRegistry(65, "DEPTH_QUOTE_TICK_STOCK");
    public static final TagRegistry DESCRIPTION = new TagRegistry(66, "DESCRIPTION");
    public static final TagRegistry DESCRIPTION2 = new TagRegistry(67, "DESCRIPTION2");
    public static final TagRegistry DISPLAY_RULE = new TagRegistry(68, "DISPLAY_RULE");
    /**
     * An IntegerTag, so a decimal value such as "2.5" reads null.
     */
    public static final IntegerTag DISPLAY_SCALE = new IntegerTag(69, "DISPLAY_SCALE");
    public static final TagRegistry DONE_STR = new TagRegistry(70, "DONE_STR");
    public static final TagRegistry E = new TagRegistry(Integer.parseInt(LoginTags.INFO_SESSION_ID), "E");
    public static final TagRegistry END_TIME = new TagRegistry(71, "END_TIME");
    /**
     * An IntegerTag, while ERROR_ID is text: "007" reads 7 here but stays "007" through ERROR_ID.
     */
    public static final IntegerTag ERROR_CODE = new IntegerTag(72, "ERROR_CODE");
    public static final TagRegistry ERROR_ID = new TagRegistry(73, "ERROR_ID");
    public static final TagRegistry ERROR_TEXT = new TagRegistry(74, "ERROR_TEXT");
    public static final TagRegistry EVENT_ALLOWED = new TagRegistry(75, "EVENT_ALLOWED");
    public static final TagRegistry EVENT_DESCRIPTION = new TagRegistry(76, "EVENT_DESCRIPTION");
    public static final TagRegistry EVENT_GROUP = new TagRegistry(77, "EVENT_GROUP");
    public static final TagRegistry EVENT_SIDE = new TagRegistry(78, "EVENT_SIDE");
    public static final TagRegistry EVENT_SUBTITLE = new TagRegistry(79, "EVENT_SUBTITLE");
    public static final TagRegistry EVENT_TITLE = new TagRegistry(80, "EVENT_TITLE");
    public static final TagRegistry EVENT_VALUE = new TagRegistry(81, "EVENT_VALUE");
    public static final TagRegistry EXBBO = new TagRegistry(82, "EXBBO");
    public static final TagRegistry EXCHANGE = new TagRegistry(83, "EXCHANGE");
    public static final TagRegistry EXCHANGE_MAP = new TagRegistry(84, "EXCHANGE_MAP");
    /** The exchange's own data of an ASX contract: "label=value" pairs, ","-separated. */
    public static final TagRegistry ASX_DATA = new TagRegistry(6149, "ASX_DATA");
    /** The widgets of the contract's mono web page (its "widgets" URL parameter). */
    public static final TagRegistry SIZE_STRING = new TagRegistry(6152, "SIZE_STRING");
    /** The calendar days left to the contract's last trading day (the details' option exercise section). */
    public static final TagRegistry CRYPTO_PRICE_KEY = new TagRegistry(6177, "CRYPTO_PRICE_KEY");
    /** The contract a swap order buys with the proceeds of the one it sells (its CONIDEX). */
    public static final TagRegistry SWAP_TARGET_CONIDEX = new TagRegistry(6178, "SWAP_TARGET_CONIDEX");
    /** The account's positions related to a record's contract: ";"-separated conid@exchange (RelatedPositionsSection). */
    public static final TagRegistry RELATED_POSITIONS_SNAPSHOT = new TagRegistry(6179, "RELATED_POSITIONS_SNAPSHOT");
    /**
     * Declaration position does not set ids: the 6149 to 6179 tags above sit among the low ids,
     * and only the order of tags that share an id matters.
     */
    public static final TagRegistry EXCHANGE_NOTE = new TagRegistry(85, "EXCHANGE_NOTE");
    public static final TagRegistry EXPIRIES = new TagRegistry(86, "EXPIRIES");
    public static final TagRegistry EXPIRY = new TagRegistry(87, "EXPIRY");
    public static final TagRegistry EXPIRY_LIST = new TagRegistry(88, "EXPIRY_LIST");
    /**
     * An IntegerTag; getInt() reads an absent value as 0.
     */
    public static final IntegerTag EXPIRY_TYPE = new IntegerTag(89, "EXPIRY_TYPE");
    public static final IntegerTag EXPIRY_TYPE_NEXT = new IntegerTag(90, "EXPIRY_TYPE_NEXT");
    public static final TagRegistry EXTRA_FIELD = new TagRegistry(91, "EXTRA_FIELD");
    public static final TagRegistry EXTRA_INFO = new TagRegistry(92, "EXTRA_INFO");
    public static final TagRegistry EXTRA_NOTE = new TagRegistry(93, "EXTRA_NOTE");
    public static final TagRegistry F8 = new TagRegistry(Integer.parseInt(LoginTags.CONTINUUM_ENTITY), "F8");
    public static final TagRegistry FIELDS = new TagRegistry(94, "FIELDS");
    public static final TagRegistry FILTER_TYPE = new TagRegistry(95, "FILTER_TYPE");
    public static final TagRegistry FILTER_VALUE = new TagRegistry(96, "FILTER_VALUE");
    public static final TagRegistry FIRST_FORECAST = new TagRegistry(97, "FIRST_FORECAST");
    public static final TagRegistry FLAG = new TagRegistry(98, "FLAG");
    public static final TagRegistry FLAGS = new TagRegistry(99, "FLAGS");
    /**
     * A BooleanTag: getValue() reads an absent field as null, unlike FLAG_D.
     */
    public static final BooleanTag FLAG_C = new BooleanTag(100, "FLAG_C");
    /**
     * A BooleanField: getValue() reads an absent field as false, while getBoolean() still gives
     * null.
     */
    public static final BooleanField FLAG_D = new BooleanField(101, "FLAG_D");
    public static final BooleanTag FLAG_E = new BooleanTag(102, "FLAG_E");
    public static final BooleanTag FLAG_F = new BooleanTag(103, "FLAG_F");
    public static final TagRegistry FLAG_TEXT = new TagRegistry(104, "FLAG_TEXT");
    public static final TagRegistry FLAG_VALUE = new TagRegistry(105, "FLAG_VALUE");
    public static final TagRegistry FOOTER = new TagRegistry(106, "FOOTER");
    public static final TagRegistry FULL_RECORD_REF = new TagRegistry(107, "FULL_RECORD_REF");
    public static final TagRegistry FULL_SNAPSHOT = new TagRegistry(108, "FULL_SNAPSHOT");
    public static final IntegerTag G4 = new IntegerTag(6131, "G4");
    public static final TagRegistry GAMMA = new TagRegistry(109, "GAMMA");
    public static final TagRegistry GAP_VALUE = new TagRegistry(110, "GAP_VALUE");
    /**
     * getType() compares against this exact instance, so it returns 16 for this tag.
     */
    public static final TagRegistry GROUP_START = new TagRegistry(111, "GROUP_START");
    public static final TagRegistry Ga = new TagRegistry(Integer.parseInt(LoginTags.INFO_SERVER_TIME), "Ga");
    public static final TagRegistry H = new TagRegistry(Integer.parseInt(LoginTags.INFO_TOKEN_EXPIRY), "H");
    public static final IntegerTag H4 = new IntegerTag(6132, "H4");
    public static final TagRegistry HELP_URL = new TagRegistry(112, "HELP_URL");
    public static final TagRegistry HIGH_COUNT = new TagRegistry(113, "HIGH_COUNT");
    public static final TagRegistry HIGH_PERCENT = new TagRegistry(114, "HIGH_PERCENT");
    public static final TagRegistry HIGH_RATIO = new TagRegistry(115, "HIGH_RATIO");
    public static final TagRegistry HISTORY_NOTE = new TagRegistry(116, "HISTORY_NOTE");
    public static final TagRegistry I4 = new TagRegistry(Integer.parseInt(LoginTags.INFO_USER), "I4");
    public static final TagRegistry INCREMENT_RULES = new TagRegistry(117, "INCREMENT_RULES");
    public static final TagRegistry INCREMENT_VALUES = new TagRegistry(118, "INCREMENT_VALUES");
    /**
     * An IntegerTag; for an index that repeats within a message, getAt() gives each raw
     * occurrence.
     */
    public static final IntegerTag INDEX = new IntegerTag(119, "INDEX");
    public static final TagRegistry INDUSTRY = new TagRegistry(120, "INDUSTRY");
    public static final TagRegistry INSTRUCTED_ROUTE = new TagRegistry(121, "INSTRUCTED_ROUTE");
    public static final TagRegistry INVESTMENT_AMOUNT_VALUE = new TagRegistry(122, "INVESTMENT_AMOUNT_VALUE");
    public static final TagRegistry IS_FROM_ACCOUNT = new TagRegistry(123, "IS_FROM_ACCOUNT");
    public static final TagRegistry J2 = new TagRegistry(6133, "J2");
    public static final TagRegistry J4 = new TagRegistry(Integer.parseInt(LoginTags.RESET_PAGE), "J4");
    public static final TagRegistry K4 = new TagRegistry(6134, "K4");
    public static final TagRegistry KEY = new TagRegistry(124, "KEY");
    public static final TagRegistry L = new TagRegistry(6135, "L");
    public static final TagRegistry L4 = new TagRegistry(6136, "L4");
    public static final TagRegistry LABEL = new TagRegistry(125, "LABEL");
    public static final TagRegistry LAST = new TagRegistry(126, "LAST");
    public static final TagRegistry LAST_CLARIFIED = new TagRegistry(127, "LAST_CLARIFIED");
    public static final TagRegistry LAST_EXCHANGES = new TagRegistry(128, "LAST_EXCHANGES");
    public static final TagRegistry LAYOUT_TYPE = new TagRegistry(129, "LAYOUT_TYPE");
    public static final TagRegistry LEADING_FIELD = new TagRegistry(130, "LEADING_FIELD");
    public static final TagRegistry LEGS = new TagRegistry(131, "LEGS");
    public static final TagRegistry LEG_CONIDEX = new TagRegistry(132, "LEG_CONIDEX");
    public static final TagRegistry LEG_MULTIPLIER = new TagRegistry(133, "LEG_MULTIPLIER");
    /**
     * A DoubleTag: "134=101.25" reads 101.25 and of(101.25) writes "134=101.25".
     */
    public static final DoubleTag LIMIT_PRICE = new DoubleTag(134, "LIMIT_PRICE");
    public static final BooleanTag LIQUID = new BooleanTag(135, "LIQUID");
    public static final TagRegistry LISTING_EXCHANGE = new TagRegistry(136, "LISTING_EXCHANGE");
    public static final TagRegistry LIST_FALLBACK = new TagRegistry(137, "LIST_FALLBACK");
    public static final TagRegistry LIST_PRIMARY = new TagRegistry(138, "LIST_PRIMARY");
    public static final TagRegistry LOCAL_SYMBOL = new TagRegistry(139, "LOCAL_SYMBOL");
    public static final TagRegistry LOGIN_TYPE = new TagRegistry(140, "LOGIN_TYPE");
    public static final TagRegistry LOWER_BOUND = new TagRegistry(141, "LOWER_BOUND");
    public static final TagRegistry LOW_COUNT = new TagRegistry(142, "LOW_COUNT");
    public static final TagRegistry LOW_PERCENT = new TagRegistry(143, "LOW_PERCENT");
    public static final TagRegistry LOW_RATIO = new TagRegistry(144, "LOW_RATIO");
    public static final TagRegistry M = new TagRegistry(6137, "M");
    public static final TagRegistry M4 = new TagRegistry(Integer.parseInt(LoginTags.INFO_EXTRA), "M4");
    public static final TagRegistry MANUAL_TIME_FLAG = new TagRegistry(145, "MANUAL_TIME_FLAG");
    public static final TagRegistry MARGIN_INFO = new TagRegistry(146, "MARGIN_INFO");
    public static final BooleanTag MARKETABLE_FLAG = new BooleanTag(147, "MARKETABLE_FLAG");
    public static final TagRegistry MARKET_COMMENT = new TagRegistry(148, "MARKET_COMMENT");
    public static final TagRegistry MARKET_DATA = new TagRegistry(149, "MARKET_DATA");
    public static final TagRegistry MARKET_DATA_AVAILABILITY = new TagRegistry(150, "MARKET_DATA_AVAILABILITY");
    public static final TagRegistry MARKET_DATA_KEY = new TagRegistry(151, "MARKET_DATA_KEY");
    public static final TagRegistry MARKET_DATA_LABEL = new TagRegistry(152, "MARKET_DATA_LABEL");
    public static final TagRegistry MARKET_HOURS_STR = new TagRegistry(153, "MARKET_HOURS_STR");
    public static final TagRegistry MARKET_INFO = new TagRegistry(154, "MARKET_INFO");
    public static final TagRegistry MARKET_NAME = new TagRegistry(155, "MARKET_NAME");
    public static final TagRegistry MARKET_NOTE = new TagRegistry(156, "MARKET_NOTE");
    public static final TagRegistry MARKET_OPEN_STATUS_TEXT = new TagRegistry(157, "MARKET_OPEN_STATUS_TEXT");
    public static final TagRegistry MESSAGE = new TagRegistry(158, "MESSAGE");
    public static final TagRegistry MESSAGE_ID = new TagRegistry(159, "MESSAGE_ID");
    public static final TagRegistry MESSAGE_TYPE = new TagRegistry(160, "MESSAGE_TYPE");
    public static final TagRegistry MID_HIGH_COUNT = new TagRegistry(161, "MID_HIGH_COUNT");
    public static final TagRegistry MID_HIGH_RATIO = new TagRegistry(162, "MID_HIGH_RATIO");
    public static final TagRegistry MID_LOW_COUNT = new TagRegistry(163, "MID_LOW_COUNT");
    public static final TagRegistry MID_LOW_RATIO = new TagRegistry(164, "MID_LOW_RATIO");
    public static final TagRegistry MINIMUM_TICKET_QTY = new TagRegistry(165, "MINIMUM_TICKET_QTY");
    public static final TagRegistry MIN_QTY_INCREMENT = new TagRegistry(166, "MIN_QTY_INCREMENT");
    public static final TagRegistry MKT_OPEN_STATUS = new TagRegistry(167, "MKT_OPEN_STATUS");
    public static final TagRegistry MULTI_LEG_PRICE_ESTIMATE = new TagRegistry(168, "MULTI_LEG_PRICE_ESTIMATE");
    public static final TagRegistry NAME = new TagRegistry(169, "NAME");
    public static final TagRegistry NATIVE_ID = new TagRegistry(170, "NATIVE_ID");
    public static final TagRegistry NAV_VALUE = new TagRegistry(171, "NAV_VALUE");
    public static final TagRegistry NEXT_MARKET = new TagRegistry(172, "NEXT_MARKET");
    public static final TagRegistry NEXT_ORDER_EVENT = new TagRegistry(173, "NEXT_ORDER_EVENT");
    public static final TagRegistry NOTICE = new TagRegistry(174, "NOTICE");
    public static final TagRegistry O = new TagRegistry(Integer.parseInt(LoginTags.INFO_DISPLAY_NAME), "O");
    public static final TagRegistry OPEN_INTEREST = new TagRegistry(175, "OPEN_INTEREST");
    public static final TagRegistry OPS = new TagRegistry(176, "OPS");
    public static final TagRegistry OPTIONS = new TagRegistry(177, "OPTIONS");
    public static final TagRegistry OPTION_VALUES = new TagRegistry(178, "OPTION_VALUES");
    public static final TagRegistry OPT_ACCOUNTS = new TagRegistry(179, "OPT_ACCOUNTS");
    public static final TagRegistry ORDER_CONSTANTS = new TagRegistry(180, "ORDER_CONSTANTS");
    public static final TagRegistry ORDER_ID = new TagRegistry(181, "ORDER_ID");
    /**
     * A DoubleTag, so "10" reads 10.0 and "1,000" reads null.
     */
    public static final DoubleTag ORDER_SIZE = new DoubleTag(182, "ORDER_SIZE");
    public static final TagRegistry ORDER_STATUS = new TagRegistry(183, "ORDER_STATUS");
    public static final TagRegistry ORDER_TYPE = new TagRegistry(184, "ORDER_TYPE");
    public static final TagRegistry ORDER_TYPES = new TagRegistry(185, "ORDER_TYPES");
    public static final TagRegistry ORIGIN = new TagRegistry(186, "ORIGIN");
    public static final TagRegistry ORIGIN_ID = new TagRegistry(187, "ORIGIN_ID");
    /**
     * Read as an IntegerTag whatever its name: "1.5" reads null, and getString() keeps the text.
     */
    public static final IntegerTag OVERRIDE_PRICE_STRING = new IntegerTag(188, "OVERRIDE_PRICE_STRING");
    public static final IntegerTag PAGES_NO = new IntegerTag(189, "PAGES_NO");
    public static final TagRegistry PF_LIMIT_TYPE_VALUE = new TagRegistry(190, "PF_LIMIT_TYPE_VALUE");
    public static final TagRegistry PF_PRICE_TYPE_VALUE = new TagRegistry(191, "PF_PRICE_TYPE_VALUE");
    public static final TagRegistry PF_PRICE_VALUE = new TagRegistry(192, "PF_PRICE_VALUE");
    public static final TagRegistry PORTFOLIO_DATA = new TagRegistry(193, "PORTFOLIO_DATA");
    public static final TagRegistry PORTFOLIO_ID = new TagRegistry(194, "PORTFOLIO_ID");
    public static final TagRegistry POSITION = new TagRegistry(195, "POSITION");
    public static final TagRegistry POSITION_EVENT = new TagRegistry(196, "POSITION_EVENT");
    public static final IntegerTag PRECISION = new IntegerTag(197, "PRECISION");
    public static final TagRegistry PREFIX = new TagRegistry(198, "PREFIX");
    public static final TagRegistry PRESENTATION = new TagRegistry(199, "PRESENTATION");
    public static final IntegerTag PRICE_DISPLAY_RULE = new IntegerTag(200, "PRICE_DISPLAY_RULE");
    public static final TagRegistry PRICE_DISPLAY_VALUE = new TagRegistry(201, "PRICE_DISPLAY_VALUE");
    public static final TagRegistry PRICE_FORMAT = new TagRegistry(202, "PRICE_FORMAT");
    public static final TagRegistry PRICE_INCREMENT = new TagRegistry(203, "PRICE_INCREMENT");
    public static final TagRegistry PRICE_RULE = new TagRegistry(204, "PRICE_RULE");
    /**
     * Also an IntegerTag, with the same rule: decimal text reads null.
     */
    public static final IntegerTag PRICE_STRING = new IntegerTag(205, "PRICE_STRING");
    public static final TagRegistry PRICE_TRIGGER_METHOD = new TagRegistry(206, "PRICE_TRIGGER_METHOD");
    /**
     * A DoubleTag, while PRICE_VALUE_TEXT below keeps its value as raw text.
     */
    public static final DoubleTag PRICE_VALUE = new DoubleTag(207, "PRICE_VALUE");
    public static final TagRegistry PRICE_VALUE_TEXT = new TagRegistry(208, "PRICE_VALUE_TEXT");
    public static final TagRegistry PRIMARY_EXCHANGE = new TagRegistry(209, "PRIMARY_EXCHANGE");
    public static final TagRegistry PRIMARY_EXCHANGE_KEY = new TagRegistry(210, "PRIMARY_EXCHANGE_KEY");
    public static final TagRegistry PRIMARY_MARKET = new TagRegistry(211, "PRIMARY_MARKET");
    public static final TagRegistry PRIMARY_MARKET_LABEL = new TagRegistry(212, "PRIMARY_MARKET_LABEL");
    public static final TagRegistry PRIORITY = new TagRegistry(213, "PRIORITY");
    public static final TagRegistry PRIORITY_FLAG = new TagRegistry(214, "PRIORITY_FLAG");
    public static final TagRegistry Q = new TagRegistry(6138, "Q");
    public static final TagRegistry Q4 = new TagRegistry(Integer.parseInt(LoginTags.FAILURE_DETAIL), "Q4");
    public static final TagRegistry QTY_ENTRY_MODE = new TagRegistry(215, "QTY_ENTRY_MODE");
    public static final TagRegistry QUANTITY = new TagRegistry(216, "QUANTITY");
    public static final TagRegistry QUERY_KIND = new TagRegistry(217, "QUERY_KIND");
    public static final TagRegistry R = new TagRegistry(Integer.parseInt(LoginTags.INFO_ACCOUNTS), "R");
    public static final TagRegistry RATIOS = new TagRegistry(218, "RATIOS");
    public static final TagRegistry RAW_COUNT = new TagRegistry(219, "RAW_COUNT");
    public static final TagRegistry RECONNECTING = new TagRegistry(220, "RECONNECTING");
    public static final TagRegistry REGULATION = new TagRegistry(221, "REGULATION");
    public static final TagRegistry REPLY_MESSAGE_ID = new TagRegistry(222, "REPLY_MESSAGE_ID");
    public static final TagRegistry REQUEST_ID = new TagRegistry(223, "REQUEST_ID");
    public static final TagRegistry REQUEST_KIND = new TagRegistry(224, "REQUEST_KIND");
    /**
     * A LongTag, so values beyond the int range such as "5000000000" still read.
     */
    public static final LongTag REQUEST_TIME = new LongTag(225, "REQUEST_TIME");
    public static final TagRegistry REQUIRED_FIELDS = new TagRegistry(226, "REQUIRED_FIELDS");
    public static final IntegerTag REQUIRED_MULTIPLE = new IntegerTag(227, "REQUIRED_MULTIPLE");
    public static final TagRegistry RESTING_ALGO_ID_BOOK = new TagRegistry(228, "RESTING_ALGO_ID_BOOK");
    public static final TagRegistry RESTING_ALGO_ID_BOTTOM = new TagRegistry(229, "RESTING_ALGO_ID_BOTTOM");
    public static final TagRegistry RESTING_ALGO_ID_MID = new TagRegistry(230, "RESTING_ALGO_ID_MID");
    public static final TagRegistry RIGHT = new TagRegistry(231, "RIGHT");
    public static final TagRegistry RISK_NOTE = new TagRegistry(232, "RISK_NOTE");
    public static final TagRegistry ROUTE_DESCRIPTION = new TagRegistry(233, "ROUTE_DESCRIPTION");
    public static final TagRegistry ROUTE_DETAILS = new TagRegistry(234, "ROUTE_DETAILS");
    public static final TagRegistry ROUTE_INFO = new TagRegistry(235, "ROUTE_INFO");
    public static final TagRegistry ROUTE_LABEL = new TagRegistry(236, "ROUTE_LABEL");
    public static final TagRegistry RULE_GROUP = new TagRegistry(237, "RULE_GROUP");
    public static final TagRegistry RULE_TEXT = new TagRegistry(238, "RULE_TEXT");
    public static final TagRegistry S = new TagRegistry(Integer.parseInt(LoginTags.TLS_VERSION), "S");
    public static final TagRegistry SEARCH_SYMBOL = new TagRegistry(239, "SEARCH_SYMBOL");
    public static final BooleanTag SECONDARY_FLAG = new BooleanTag(240, "SECONDARY_FLAG");
    public static final TagRegistry SECONDARY_KEY = new TagRegistry(241, "SECONDARY_KEY");
    public static final TagRegistry SECONDARY_LABEL = new TagRegistry(242, "SECONDARY_LABEL");
    /**
     * A LongTag; decimal text reads null.
     */
    public static final LongTag SECONDARY_TIME = new LongTag(243, "SECONDARY_TIME");
    public static final TagRegistry SECOND_FORECAST = new TagRegistry(244, "SECOND_FORECAST");
    public static final TagRegistry SECTION = new TagRegistry(245, "SECTION");
    public static final TagRegistry SECTIONS = new TagRegistry(246, "SECTIONS");
    public static final TagRegistry SECTOR = new TagRegistry(247, "SECTOR");
    public static final TagRegistry SEC_TYPE = new TagRegistry(248, "SEC_TYPE");
    public static final TagRegistry SEC_TYPES = new TagRegistry(249, "SEC_TYPES");
    public static final TagRegistry SERVER_ID = new TagRegistry(250, "SERVER_ID");
    public static final TagRegistry SERVER_MAPPING = new TagRegistry(251, "SERVER_MAPPING");
    /**
     * A LongTag; an absent field reads null, not 0.
     */
    public static final LongTag SERVER_TIME = new LongTag(252, "SERVER_TIME");
    public static final TagRegistry SESSION = new TagRegistry(253, "SESSION");
    public static final TagRegistry SESSION_ID = new TagRegistry(254, "SESSION_ID");
    public static final TagRegistry SESSION_KEY = new TagRegistry(255, "SESSION_KEY");
    public static final TagRegistry SHARD_ID = new TagRegistry(256, "SHARD_ID");
    public static final TagRegistry SIDE = new TagRegistry(257, "SIDE");
    public static final TagRegistry SIZE_DISPLAY = new TagRegistry(258, "SIZE_DISPLAY");
    /**
     * IntegerTag, like SIZE_SCALE next to it.
     */
    public static final IntegerTag SIZE_INCREMENT = new IntegerTag(259, "SIZE_INCREMENT");
    public static final IntegerTag SIZE_SCALE = new IntegerTag(260, "SIZE_SCALE");
    /**
     * A LongTag whatever its name: "12.5" reads null, so only whole numbers come through.
     */
    public static final LongTag SMART_ORDER_PRICE_LIMIT = new LongTag(261, "SMART_ORDER_PRICE_LIMIT");
    public static final TagRegistry SNAPSHOT_FLAG = new TagRegistry(262, "SNAPSHOT_FLAG");
    public static final TagRegistry SNAPSHOT_LABEL = new TagRegistry(263, "SNAPSHOT_LABEL");
    public static final TagRegistry SNAPSHOT_TIME = new TagRegistry(264, "SNAPSHOT_TIME");
    public static final IntegerTag SOURCE = new IntegerTag(265, "SOURCE");
    public static final TagRegistry SOURCE_LABEL = new TagRegistry(266, "SOURCE_LABEL");
    public static final TagRegistry START_TIME = new TagRegistry(267, "START_TIME");
    public static final TagRegistry STATIC_AMOUNT_VALUE = new TagRegistry(268, "STATIC_AMOUNT_VALUE");
    public static final TagRegistry STATUS = new TagRegistry(269, "STATUS");
    public static final TagRegistry STATUS_CATEGORY = new TagRegistry(270, "STATUS_CATEGORY");
    public static final TagRegistry STATUS_CODE = new TagRegistry(271, "STATUS_CODE");
    public static final TagRegistry STATUS_DETAIL = new TagRegistry(272, "STATUS_DETAIL");
    public static final TagRegistry STATUS_DETAILS = new TagRegistry(273, "STATUS_DETAILS");
    public static final TagRegistry STATUS_HINT = new TagRegistry(274, "STATUS_HINT");
    public static final TagRegistry STATUS_LABEL = new TagRegistry(275, "STATUS_LABEL");
    public static final TagRegistry STATUS_MESSAGE = new TagRegistry(276, "STATUS_MESSAGE");
    public static final TagRegistry STATUS_NOTE = new TagRegistry(277, "STATUS_NOTE");
    public static final TagRegistry STATUS_REASON = new TagRegistry(278, "STATUS_REASON");
    public static final TagRegistry STATUS_TEXT = new TagRegistry(279, "STATUS_TEXT");
    public static final TagRegistry STOP_PRICE = new TagRegistry(280, "STOP_PRICE");
    public static final TagRegistry STRATEGY_CONIDEX = new TagRegistry(281, "STRATEGY_CONIDEX");
    public static final TagRegistry STRIKE = new TagRegistry(282, "STRIKE");
    /**
     * An IntegerTag; getInt() turns absent into 0.
     */
    public static final IntegerTag SUBSCRIPTION_SIZE = new IntegerTag(283, "SUBSCRIPTION_SIZE");
    public static final TagRegistry SUB_CATEGORY = new TagRegistry(284, "SUB_CATEGORY");
    public static final TagRegistry SUB_TYPE = new TagRegistry(285, "SUB_TYPE");
    /**
     * A BooleanField: "Y" or "1" reads true, and an absent field reads false.
     */
    public static final BooleanField SUCCESS = new BooleanField(286, "SUCCESS");
    public static final TagRegistry SUGGESTION = new TagRegistry(287, "SUGGESTION");
    /**
     * A text tag: the symbol is returned exactly as sent, spaces included.
     */
    public static final TagRegistry SYMBOL = new TagRegistry(288, "SYMBOL");
    public static final TagRegistry SYMBOLS = new TagRegistry(289, "SYMBOLS");
    public static final TagRegistry SYMBOL_SUFFIX = new TagRegistry(290, "SYMBOL_SUFFIX");
    public static final IntegerTag T = new IntegerTag(6139, "T");
    public static final TagRegistry TEXT = new TagRegistry(291, "TEXT");
    public static final TagRegistry THETA = new TagRegistry(292, "THETA");
    public static final TagRegistry TICKET_CONIDEX_ASK = new TagRegistry(293, "TICKET_CONIDEX_ASK");
    public static final TagRegistry TICKET_CONIDEX_BID = new TagRegistry(294, "TICKET_CONIDEX_BID");
    public static final TagRegistry TICKET_CONIDEX_BOOK = new TagRegistry(295, "TICKET_CONIDEX_BOOK");
    public static final TagRegistry TICKET_KEY_BID = new TagRegistry(296, "TICKET_KEY_BID");
    public static final TagRegistry TICKET_KEY_BOOK = new TagRegistry(297, "TICKET_KEY_BOOK");
    public static final TagRegistry TICKET_ROUTE_BID = new TagRegistry(298, "TICKET_ROUTE_BID");
    public static final TagRegistry TICKET_ROUTE_BOOK = new TagRegistry(299, "TICKET_ROUTE_BOOK");
    public static final TagRegistry TIFS = new TagRegistry(300, "TIFS");
    public static final TagRegistry TIME_VALUE = new TagRegistry(301, "TIME_VALUE");
    public static final TagRegistry TIME_ZONE = new TagRegistry(302, "TIME_ZONE");
    public static final TagRegistry TITLE = new TagRegistry(303, "TITLE");
    public static final TagRegistry TOKEN = new TagRegistry(304, "TOKEN");
    public static final TagRegistry TOOLTIP_TEXT = new TagRegistry(305, "TOOLTIP_TEXT");
    public static final TagRegistry TRADE_EXCHANGES = new TagRegistry(306, "TRADE_EXCHANGES");
    public static final BooleanTag TRADE_FLAG = new BooleanTag(307, "TRADE_FLAG");
    public static final TagRegistry TRADING_CLASS = new TagRegistry(308, "TRADING_CLASS");
    public static final TagRegistry TRADING_HOURS = new TagRegistry(309, "TRADING_HOURS");
    public static final TagRegistry TRADING_KEYS = new TagRegistry(310, "TRADING_KEYS");
    public static final TagRegistry TRADING_STATUS = new TagRegistry(311, "TRADING_STATUS");
    public static final TagRegistry TYPE = new TagRegistry(312, "TYPE");
    public static final IntegerTag U = new IntegerTag(6140, "U");
    public static final TagRegistry UNDERLYING = new TagRegistry(313, "UNDERLYING");
    public static final DoubleTag UNDERLYING_PRICE = new DoubleTag(314, "UNDERLYING_PRICE");
    public static final TagRegistry UNMAPPED = new TagRegistry(315, "UNMAPPED");
    public static final TagRegistry UPPER_BOUND = new TagRegistry(316, "UPPER_BOUND");
    public static final TagRegistry USER = new TagRegistry(317, "USER");
    public static final TagRegistry USER_NAME = new TagRegistry(318, "USER_NAME");
    /**
     * A BooleanTag, so an absent field reads null through getValue(), while isTrue() gives false.
     */
    public static final BooleanTag VALID = new BooleanTag(319, "VALID");
    public static final TagRegistry VERSION = new TagRegistry(320, "VERSION");
    /**
     * A BooleanField whose id is parsed from a LoginTags constant; absent reads false.
     */
    public static final BooleanField W = new BooleanField(Integer.parseInt(LoginTags.INFO_READ_ONLY), "W");
    public static final TagRegistry WIPE_DATA = new TagRegistry(321, "WIPE_DATA");
    public static final TagRegistry X = new TagRegistry(6141, "X");
    public static final TagRegistry Y = new TagRegistry(6142, "Y");
    /** The one-cancels-another group of an order, and the group's type. */
    public static final TagRegistry OCA_GROUP = new TagRegistry(6150, "OCA_GROUP");
    /**
     * A text tag like OCA_GROUP above; neither is converted.
     */
    public static final TagRegistry OCA_TYPE = new TagRegistry(6151, "OCA_TYPE");
    /** The day's high and low price of a record (the price header's range). */
    public static final TagRegistry HIGH = new TagRegistry(322, "HIGH");
    /**
     * Text, like HIGH: prices come back unparsed.
     */
    public static final TagRegistry LOW = new TagRegistry(323, "LOW");
    public static final TagRegistry Y9 = new TagRegistry(Integer.parseInt(LoginTags.REGION), "Y9");
    public static final TagRegistry a8 = new TagRegistry(Integer.parseInt(LoginTags.RESUME_PARAMS), "a8");
    public static final TagRegistry b = new TagRegistry(Integer.parseInt(LoginTags.HOST), "b");
    public static final TagRegistry d = new TagRegistry(Integer.parseInt(LoginTags.SERVER_NAME), "d");
    public static final TagRegistry db = new TagRegistry(6143, "db");
    public static final TagRegistry f = new TagRegistry(Integer.parseInt(LoginTags.REQUEST_ID), "f");
    public static final TagRegistry g = new TagRegistry(Integer.parseInt(LoginTags.STATS), "g");
    public static final TagRegistry h = new TagRegistry(Integer.parseInt(LoginTags.RESERVED_H), "h");
    public static final TagRegistry h7 = new TagRegistry(6144, "h7");
    /**
     * An IntegerTag whose id comes from LoginTags; as a field it does not clash with the i(...)
     * methods, since fields and methods have separate names in Java.
     */
    public static final IntegerTag i = new IntegerTag(Integer.parseInt(LoginTags.COMPETING_STATE), "i");
    public static final TagRegistry i7 = new TagRegistry(Integer.parseInt(LoginTags.READ_ONLY), "i7");
    public static final TagRegistry j = new TagRegistry(Integer.parseInt(LoginTags.MESSAGE_ID), "j");
    /**
     * An IntegerTag taking its id from LoginTags; unparsable text reads null.
     */
    public static final IntegerTag j7 = new IntegerTag(Integer.parseInt(LoginTags.ERROR_CODE), "j7");
    public static final TagRegistry jc = new TagRegistry(Integer.parseInt(LoginTags.SESSION_TOKEN), "jc");
    public static final TagRegistry k = new TagRegistry(Integer.parseInt(LoginTags.PROTOCOL), "k");
    public static final TagRegistry k6 = new TagRegistry(Integer.parseInt(LoginTags.SSO_ENTITY), "k6");
    public static final TagRegistry k7 = new TagRegistry(Integer.parseInt(LoginTags.SEC_DEV_TYPE), "k7");
    public static final TagRegistry m = new TagRegistry(Integer.parseInt(LoginTags.INFO_SERVER_VERSION), "m");
    public static final TagRegistry m6 = new TagRegistry(6145, "m6");
    public static final TagRegistry m8 = new TagRegistry(Integer.parseInt(LoginTags.AUTH_PARAMS), "m8");
    public static final TagRegistry n = new TagRegistry(Integer.parseInt(LoginTags.USERNAME), "n");
    public static final TagRegistry n6 = new TagRegistry(Integer.parseInt(LoginTags.INFO_BASE_CURRENCY), "n6");
    public static final TagRegistry n8 = new TagRegistry(Integer.parseInt(LoginTags.AUTH_NONCE), "n8");
    public static final TagRegistry o = new TagRegistry(Integer.parseInt(LoginTags.INFO_SESSION_TOKEN), "o");
    public static final TagRegistry o4 = new TagRegistry(Integer.parseInt(LoginTags.HELP_URL), "o4");
    public static final TagRegistry o6 = new TagRegistry(6146, "o6");
    public static final TagRegistry o8 = new TagRegistry(Integer.parseInt(LoginTags.MOBILE_TOKEN), "o8");
    /**
     * A BooleanField: absent and "0" both read false through getValue(), and isPresent() tells
     * them apart.
     */
    public static final BooleanField p = new BooleanField(Integer.parseInt(LoginTags.SUCCESS), "p");
    public static final TagRegistry p6 = new TagRegistry(6147, "p6");
    /**
     * byName("positionIndex") needs this exact casing.
     */
    public static final TagRegistry positionIndex = new TagRegistry(324, "positionIndex");
    /**
     * A BooleanField, with the same absent-reads-false rule as p.
     */
    public static final BooleanField q = new BooleanField(Integer.parseInt(LoginTags.FAILURE), "q");
    public static final TagRegistry r = new TagRegistry(Integer.parseInt(LoginTags.FAILURE_TEXT), "r");
    public static final TagRegistry s = new TagRegistry(Integer.parseInt(LoginTags.DONT_RESET_PAGE), "s");
    /**
     * An IntegerTag with a fixed id, not one taken from LoginTags.
     */
    public static final IntegerTag s1 = new IntegerTag(6148, "s1");
    public static final TagRegistry s6 = new TagRegistry(Integer.parseInt(LoginTags.SIMULATED), "s6");
    public static final TagRegistry t = new TagRegistry(Integer.parseInt(LoginTags.BINARY), "t");
    /**
     * A BooleanField taking its id from LoginTags; absent reads false.
     */
    public static final BooleanField t6 = new BooleanField(Integer.parseInt(LoginTags.INFO_PAPER), "t6");
    public static final TagRegistry t8 = new TagRegistry(Integer.parseInt(LoginTags.OAUTH_SERVER), "t8");
    public static final TagRegistry u = new TagRegistry(Integer.parseInt(LoginTags.CLIENT_VERSION), "u");
    public static final TagRegistry u0 = new TagRegistry(Integer.parseInt(LoginTags.NEW_USERNAME), "u0");
    public static final TagRegistry w0 = new TagRegistry(Integer.parseInt(LoginTags.SHARED_KEY), "w0");
    public static final TagRegistry x = new TagRegistry(Integer.parseInt(LoginTags.OVERRIDE), "x");
    public static final TagRegistry x0 = new TagRegistry(Integer.parseInt(LoginTags.AUTH_BYTES), "x0");
    public static final TagRegistry y = new TagRegistry(Integer.parseInt(LoginTags.AUTH_PROTOCOL), "y");
    public static final TagRegistry z = new TagRegistry(Integer.parseInt(LoginTags.PRODUCTS), "z");
    /**
     * A text tag, so "1" stays "1"; getBoolean() converts it when a flag is needed.
     */
    public static final TagRegistry RECURRING_INVESTMENT_ELIGIBLE = new TagRegistry(6160, "RECURRING_INVESTMENT_ELIGIBLE");
    public static final TagRegistry PRESET_TITLE = new TagRegistry(6163, "PRESET_TITLE");
    /**
     * Ids need not rise in declaration order: 6162 is declared after 6163; ids only need to be
     * distinct.
     */
    public static final TagRegistry OCA_RULES = new TagRegistry(6162, "OCA_RULES");
    public static final TagRegistry FORECAST_DISCLOSURE = new TagRegistry(6161, "FORECAST_DISCLOSURE");
    public static final TagRegistry CHANGE_PERCENT = new TagRegistry(6164, "CHANGE_PERCENT");
    /**
     * A text tag; a list value stays one string and is not split here.
     */
    public static final TagRegistry QUOTE_INFO_SECTIONS = new TagRegistry(6165, "QUOTE_INFO_SECTIONS");
    /** The language a request's answer is wanted in. */
    public static final TagRegistry LANGUAGE = new TagRegistry(6166, "LANGUAGE");
}
