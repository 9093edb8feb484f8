/*
 * Account holds one account's id, display name, bit flags and optional family and allocation
 * codes, plus mutable session state (ready, persistent, timestamp). Static helpers treat null,
 * EMPTY and any account with an empty id alike as "no account", and DEFAULT also counts as
 * undefined. serialize() and parse() write and read a pipe-separated text of id, name, flags,
 * family code and allocation id. Equality is by id and allocation id, and the hash by id alone.
 */
package account;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * One trading account (or allocation group) the user can act for. Accounts are parsed from the
 * server's account list and kept by {@code control.AppConfig}.
 */
public class Account {
    /**
     * Bit masks that are ORed together into m_flags; for example 0x05 is a cash allocation
     * account.
     */
    public static final int FLAG_CASH = 0x01;
    public static final int FLAG_MASTER = 0x02;
    public static final int FLAG_ALLOCATION = 0x04;
    public static final int FLAG_RESTRICTED = 0x08;
    public static final int FLAG_FRACTIONS = 0x10;
    public static final int FLAG_MANUAL_ORDER_TIME = 0x20;
    public static final int FLAG_MANUAL_CANCEL_TIME = 0x40;
    public static final int FLAG_MASKED = 0x80;
    public static final int FLAG_HIGHLIGHTED = 0x100;
    public static final int FLAG_MARGIN_ADVISER = 0x200;
    public static final int FLAG_PAPER = 0x400;
    /** The account must have its options capabilities checked before an options screen opens. */
    public static final int FLAG_OPTIONS_CAPABILITY_CHECK = 0x800;

    private static final String SEPARATOR = "|";

    /** No account: the list is empty or nothing is chosen. */
    public static final Account EMPTY = new Account("", "", 0);
    /** The placeholder used when no account is selected yet. */
    public static final Account DEFAULT = new Account("DEFAULT", "", 0);

    private final String m_id;
    private final String m_name;
    /**
     * Any combination of the FLAG_ bits; every is/supports/allows getter tests one bit of it.
     */
    private final int m_flags;
    private String m_familyCode;
    private String m_allocationId;
    private long m_timestamp;
    private boolean m_persistent;
    /**
     * A new account starts ready; isReady() still answers false for an account with no id.
     */
    private boolean m_ready = true;

    public Account(String id) {
        this(id, id, 0);
    }

    /**
     * A null id becomes "" and so makes the account count as none; a null or empty name falls back
     * to the id.
     */
    public Account(String id, String name, int flags) {
        m_id = id == null ? "" : id;
        m_name = name == null || name.length() == 0 ? m_id : name;
        m_flags = flags;
    }

    public Account(String id, String name, int flags, String familyCode, String allocationId) {
        this(id, name, flags);
        m_familyCode = familyCode;
        m_allocationId = allocationId;
    }

    // ---- statics ----

    public static boolean isNone(Account acc) {
        // Matches by value as well as by instance, so any account built with a null or empty id
        // counts as none.
        return acc == null || acc == EMPTY || acc.m_id.length() == 0;
    }

    /**
     * These three are aliases of isNone and must keep its meaning.
     */
    public static boolean isEmpty(Account acc) {
        return isNone(acc);
    }

    public static boolean isNotSelected(Account acc) {
        return isNone(acc);
    }

    public static boolean isMissing(Account acc) {
        return isNone(acc);
    }

    public static boolean isUndefined(Account acc) {
        // DEFAULT is matched by id too, so an account parsed from stored text with id "DEFAULT" is
        // undefined as well.
        return isNone(acc) || acc == DEFAULT || DEFAULT.m_id.equals(acc.m_id);
    }

    public static boolean isValid(Account acc) {
        return !isUndefined(acc);
    }

    /** Whether an optional text (e.g. a help link) is present. */
    public static boolean isEnabled(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean supportsManualOrderTime(Account acc) {
        return acc != null && (acc.m_flags & FLAG_MANUAL_ORDER_TIME) != 0;
    }

    public static boolean requiresManualCancelTime(Account acc) {
        return acc != null && (acc.m_flags & FLAG_MANUAL_CANCEL_TIME) != 0;
    }

    /** Today's date in the given time zone id (the local zone when unknown). */
    public static Date currentDateIn(String timeZoneId) {
        // TimeZone.getTimeZone gives GMT for an id it does not know, so only a null id falls back
        // to the local zone.
        return currentDateIn(timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId));
    }

    public static Date currentDateIn(TimeZone tz) {
        Calendar zoned = Calendar.getInstance(tz == null ? TimeZone.getDefault() : tz);
        Calendar local = Calendar.getInstance();
        // Clearing zeroes the hour, minute, second and millisecond, so the result is local
        // midnight of the date read in the other zone; when it is already the next day there, that
        // next day is returned.
        local.clear();
        local.set(zoned.get(Calendar.YEAR), zoned.get(Calendar.MONTH), zoned.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    /** Reads an account written by {@link #serialize()}; a blank text gives {@link #EMPTY}. */
    public static Account parse(String text, String sessionKey) {
        if (text == null || text.trim().length() == 0) {
            return EMPTY;
        }
        // The -1 limit keeps trailing empty fields, so "U1|Main|5||" gives five parts, and empty
        // family and allocation parts become null.
        String[] parts = text.split("\\|", -1);
        String id = parts[0];
        String name = parts.length > 1 ? parts[1] : id;
        int flags = 0;
        if (parts.length > 2 && parts[2].length() > 0) {
            // A flags field that is not a decimal integer makes this throw NumberFormatException.
            flags = Integer.parseInt(parts[2]);
        }
        Account acc = new Account(id, name, flags,
                parts.length > 3 && parts[3].length() > 0 ? parts[3] : null,
                parts.length > 4 && parts[4].length() > 0 ? parts[4] : null);
        // Every account read from text is marked persistent, unlike one built directly.
        acc.m_persistent = true;
        return acc;
    }

    public static Account parse(String text) {
        return parse(text, null);
    }

    public String serialize() {
        // Fields are written without escaping, so the text reads back the same only when no field
        // contains the separator; Account("U1", "Main", 5) gives "U1|Main|5||".
        return m_id + SEPARATOR + m_name + SEPARATOR + m_flags + SEPARATOR
                + (m_familyCode == null ? "" : m_familyCode) + SEPARATOR
                + (m_allocationId == null ? "" : m_allocationId);
    }

    // ---- identity (several names are used by callers) ----

    public String getAccountId() { return m_id; }
    /**
     * Aliases of the id, kept for callers that use each name.
     */
    public String accountId() { return m_id; }
    public String getId() { return m_id; }
    public String id() { return m_id; }
    public String code() { return m_id; }
    public String accountCode() { return m_id; }
    public String getAccount() { return m_id; }
    public String getDataKey() { return m_id; }

    /**
     * Aliases of the display name, which is the id when no name was given.
     */
    public String getName() { return m_name; }
    public String name() { return m_name; }
    public String accountName() { return m_name; }
    public String getDisplayName() { return m_name; }
    public String displayName() { return m_name; }

    public String getFamilyCode() { return m_familyCode; }
    public void setFamilyCode(String familyCode) { m_familyCode = familyCode; }
    public String allocationId() { return m_allocationId; }

    public int flags() { return m_flags; }

    // ---- state ----

    public boolean isValid() { return isValid(this); }
    /**
     * Both the ready flag and a non-empty id are needed.
     */
    public boolean isReady() { return m_ready && !isNone(this); }
    public void setReady(boolean ready) { m_ready = ready; }
    public boolean isPersistent() { return m_persistent; }
    public void setPersistent(boolean persistent) { m_persistent = persistent; }
    public long getTimestamp() { return m_timestamp; }
    public void setTimestamp(long timestamp) { m_timestamp = timestamp; }

    public boolean supportsCash() { return (m_flags & FLAG_CASH) != 0; }
    public boolean isMaster() { return (m_flags & FLAG_MASTER) != 0; }
    /**
     * An allocation id alone makes the account an allocation, even without FLAG_ALLOCATION.
     */
    public boolean isAllocation() { return (m_flags & FLAG_ALLOCATION) != 0 || m_allocationId != null; }
    public boolean isRestricted() { return (m_flags & FLAG_RESTRICTED) != 0; }
    public boolean allowsFractions() { return (m_flags & FLAG_FRACTIONS) != 0; }
    public boolean allowsFractionalTrading() { return allowsFractions(); }
    public boolean isMasked() { return (m_flags & FLAG_MASKED) != 0; }
    public boolean isHighlighted() { return (m_flags & FLAG_HIGHLIGHTED) != 0; }
    public boolean isMarginAdviserEligible() { return (m_flags & FLAG_MARGIN_ADVISER) != 0; }
    public boolean isPaper() { return (m_flags & FLAG_PAPER) != 0; }
    public boolean requiresOptionsCapabilityCheck() { return (m_flags & FLAG_OPTIONS_CAPABILITY_CHECK) != 0; }
    /** An allocation group of accounts. */
    public boolean isGroupAccount() { return isAllocation(); }
    /** ACCOUNT for a single account, GROUP for an allocation group of accounts. */
    public AllocationDetailsHolder.AllocationType allocationType() {
        return isAllocation() ? AllocationDetailsHolder.AllocationType.GROUP : AllocationDetailsHolder.AllocationType.ACCOUNT;
    }
    /** One of a family of linked accounts (it has a family code). */
    public boolean isLinkedAccount() { return m_familyCode != null && !m_familyCode.isEmpty(); }
    /** A master account that manages other accounts. */
    public boolean isManagedAccount() { return isMaster(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Account)) {
            return false;
        }
        Account other = (Account) o;
        // Two accounts with the same id but different allocation ids are unequal; hashCode uses
        // only the id, which stays consistent because equal accounts share their id.
        return m_id.equals(other.m_id) && equalsNullable(m_allocationId, other.m_allocationId);
    }

    private static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return m_id.hashCode();
    }

    @Override
    public String toString() {
        // Gives "U1" when the name defaulted to the id, otherwise "U1 (Main)".
        return m_name.equals(m_id) ? m_id : m_id + " (" + m_name + ")";
    }
}
