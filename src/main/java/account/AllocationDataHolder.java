package account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.brarovia.FieldTags;

import control.AppConfig;

/**
 * The accounts and allocation groups the user may trade for: read from the login reply (or a
 * stored list) and looked up by the order screens. The statics answer from the session's accounts.
 */
public class AllocationDataHolder {
    /** Separates the accounts of a list. */
    public static final String SEPARATOR = ",";

    /** Account flag masks the screens filter with (see {@link Account}). */
    public static final long MASK_ALLOCATIONS = Account.FLAG_ALLOCATION;

    private final List<Account> m_accounts;

    /** Reads the account list of a login reply (its accounts field), or a stored list text. */
    public AllocationDataHolder(Object response) {
        String list;
        if (response instanceof messages.ApiError) {
            list = FieldTags.R.getString(((messages.ApiError) response).fields());
        } else if (response instanceof FieldTags.FieldSource) {
            list = FieldTags.R.getString(response);
        } else {
            list = response == null ? null : String.valueOf(response);
        }
        m_accounts = Collections.unmodifiableList(parseList(list));
    }

    public AllocationDataHolder(List<Account> accounts) {
        m_accounts = Collections.unmodifiableList(new ArrayList<>(accounts));
    }

    private static List<Account> parseList(String list) {
        List<Account> result = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(SEPARATOR)) {
                if (item.trim().length() > 0) {
                    result.add(Account.parse(item.trim()));
                }
            }
        }
        return result;
    }

    public static AllocationDataHolder parse(String list) {
        return new AllocationDataHolder(parseList(list));
    }

    /** The holder of one account (by id) of the session, or an empty holder. */
    public static AllocationDataHolder fromAccount(String accountId) {
        Account a = findAccount(accountId);
        return new AllocationDataHolder(a == null ? Collections.<Account>emptyList() : Collections.singletonList(a));
    }

    public List<Account> getAccounts() { return m_accounts; }

    /** A chooser is worth showing when there is more than one account. */
    public boolean shouldShowChooser() { return m_accounts.size() > 1; }

    /**
     * A chooser is worth showing when more than one of the accounts is allowed (all are when no
     * ids are given); every display mode shows it then.
     */
    public boolean shouldShowChooser(zenralio.shared.account.ExpandableAllocationDisplayMode mode, List allowedIds) {
        int allowed = 0;
        for (Account a : m_accounts) {
            if (allowedIds == null || allowedIds.isEmpty() || allowedIds.contains(a.getAccountId())) {
                allowed++;
            }
        }
        return allowed > 1;
    }

    // ---- session lookups ----

    private static List<Account> session() {
        return AppConfig.instance().getAccounts();
    }

    public static Account current() {
        return AppConfig.instance().getCurrentAccount();
    }

    public static Account findAccount(String idOrName) {
        if (idOrName == null) {
            return null;
        }
        for (Account a : session()) {
            if (idOrName.equals(a.getAccountId())) {
                return a;
            }
        }
        for (Account a : session()) {
            if (idOrName.equals(a.getName())) {
                return a;
            }
        }
        return null;
    }

    public static Account findAllocation(String id) {
        return findAllocation(id, AllocationDetailsHolder.SearchBy.ID);
    }

    public static Account findAllocation(String key, AllocationDetailsHolder.SearchBy by) {
        if (key == null) {
            return null;
        }
        for (Account a : session()) {
            if (a.isAllocation() && key.equals(by == AllocationDetailsHolder.SearchBy.NAME ? a.getName() : a.getAccountId())) {
                return a;
            }
        }
        return null;
    }

    /** The accounts whose flags match the mask (any bit); a zero mask keeps all. */
    public static List<Account> filterAccounts(long mask, Collection accounts) {
        List<Account> result = new ArrayList<>();
        if (accounts != null) {
            for (Object o : accounts) {
                if (o instanceof Account && (mask == 0 || (((Account) o).flags() & mask) != 0 || !((Account) o).isAllocation())) {
                    result.add((Account) o);
                }
            }
        }
        return result;
    }

    public static List<Account> allocations(long mask) {
        return filterAccounts(mask, session());
    }

    /** The session's accounts limited to the allowed ids (all when none are given). */
    public static List<Account> getAllocations(long mask, Collection allowedIds) {
        List<Account> all = allocations(mask);
        if (allowedIds == null || allowedIds.isEmpty()) {
            return all;
        }
        List<Account> result = new ArrayList<>();
        for (Account a : all) {
            if (allowedIds.contains(a.getAccountId())) {
                result.add(a);
            }
        }
        return result;
    }

    public static Account getMasterAccount() {
        for (Account a : session()) {
            if (a.isMaster()) {
                return a;
            }
        }
        return AppConfig.instance().getDefaultAccount();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Account a : m_accounts) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(a.serialize());
        }
        return sb.toString();
    }
}
