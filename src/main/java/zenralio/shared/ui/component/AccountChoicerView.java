/*
 * A Spinner listing the session's accounts from AppConfig, limited to the allowed ids and with
 * labels masked in privacy mode. It catches its own item-selected callback: onAccountPicked
 * updates the selection, the app's current account when changeAccount is on, and the
 * AccountSelectionListeners; the external listener hears of it in a posted runnable. m_updating
 * mutes the callbacks that setAdapter and setSelection cause, so rebuilding or moving the
 * selection in code tells no one. onResume registers with AppConfig and rebuilds; onPause must
 * follow to unregister.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.Account;
import account.AccountListener;
import account.AccountSelectionListener;
import control.AppConfig;
import zenralio.shared.account.ExpandableAllocationDisplayMode;

/**
 * Drop-down of the session's accounts. Picking an account tells the registered account listeners
 * and, when changeAccount is on, makes it the app's current account. While resumed it follows
 * changes of the account list and of the current account.
 */
public class AccountChoicerView extends Spinner {
    /**
     * Selection listeners, kept in the order added and without duplicates.
     */
    private final List<AccountSelectionListener> m_listeners = new ArrayList<>();
    /**
     * The accounts in the same order as the adapter's labels, so one position indexes both.
     */
    private final List<Account> m_items = new ArrayList<>();
    /**
     * null means the chooser follows AppConfig's current account.
     */
    private Account m_selectedAccount;
    private boolean m_changeAccount = true;
    private boolean m_respectPrivacyMode = true;
    /**
     * The allocation flags and display mode are kept for callers; in this class only
     * m_allowedAllocIds changes which accounts are listed.
     */
    private long m_allocationFlags;
    private ExpandableAllocationDisplayMode m_displayMode = ExpandableAllocationDisplayMode.PRIMARY_CHOOSER;
    /**
     * Empty means no filter: every account of the session is listed.
     */
    private List<String> m_allowedAllocIds = Collections.emptyList();
    private Integer m_mainColor;
    private OnItemSelectedListener m_externalListener;
    /**
     * True while setAdapter or setSelection runs, so onAccountPicked ignores the callbacks they
     * cause.
     */
    private boolean m_updating;

    private final AccountListener m_appAccountListener = new AccountListener() {
        @Override
        public void onAccountChanged() {
            // With changeAccount off, the chooser keeps its own pick and ignores changes of the
            // app's current account.
            if (m_changeAccount) {
                m_selectedAccount = AppConfig.getInstance().getCurrentAccount();
                updateAdapterSelection();
            }
        }

        @Override
        public void onAccountsUpdated() {
            updateAdapter();
        }
    };

    public AccountChoicerView(Context context) {
        this(context, null);
    }

    public AccountChoicerView(Context context, AttributeSet attrs) {
        super(context, attrs, MODE_DROPDOWN);
        // The call goes to super because the override below only stores the external listener;
        // this internal one must stay installed.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onAccountPicked(position);
                // as on a device, where the pick is told at the next layout: after the call that made it
                post(() -> {
                    if (m_externalListener != null) {
                        m_externalListener.onItemSelected(parent, view, position, id);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (m_externalListener != null) {
                    m_externalListener.onNothingSelected(parent);
                }
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        m_externalListener = listener;
    }

    private void onAccountPicked(int position) {
        // Skips callbacks raised by in-code updates and positions outside m_items, such as -1 for
        // no selection.
        if (m_updating || position < 0 || position >= m_items.size()) {
            return;
        }
        final Account account = m_items.get(position);
        // Picking the account that is already selected tells no one and leaves the current account
        // as it is.
        if (account.equals(m_selectedAccount)) {
            return;
        }
        m_selectedAccount = account;
        if (m_changeAccount) {
            AppConfig.getInstance().setCurrentAccount(account);
        }
        // Iterating over a copy lets a listener remove itself during the callback without a
        // ConcurrentModificationException.
        for (AccountSelectionListener l : new ArrayList<>(m_listeners)) {
            l.accountSelected(account);
            l.onAccountSelected(account);
        }
    }

    /** The accounts the chooser offers: the session's accounts, limited to the allowed ids if any. */
    public List<Account> accounts() {
        final List<Account> result = new ArrayList<>();
        for (Account a : AppConfig.getInstance().getAccounts()) {
            // E.g. with allowed ids ["U1"] and accounts U1 and U2, only U1 is listed.
            if (m_allowedAllocIds.isEmpty() || m_allowedAllocIds.contains(a.getAccountId())) {
                result.add(a);
            }
        }
        return result;
    }

    /** Rebuilds the items from the session's accounts and selects the selected account. */
    public void updateAdapter() {
        m_items.clear();
        m_items.addAll(accounts());
        final List<String> labels = new ArrayList<>();
        for (Account a : m_items) {
            labels.add(label(a));
        }
        // Only getView is overridden, so the main color reaches the closed spinner's view while
        // the drop-down rows keep the layout's default color.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return colored(super.getView(position, convertView, parent));
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // finally resets the flag even if setAdapter throws, so later real picks are not muted.
        m_updating = true;
        try {
            setAdapter(adapter);
        } finally {
            m_updating = false;
        }
        // Setting an adapter can move the selection, so the chosen account is selected again
        // afterwards.
        updateAdapterSelection();
    }

    private View colored(View view) {
        if (m_mainColor != null && view instanceof TextView) {
            ((TextView) view).setTextColor(m_mainColor);
        }
        return view;
    }

    private String label(Account account) {
        // In privacy mode every row shows the same mask. Otherwise id "U123" with name "Main"
        // gives "U123 Main", while an empty name or one equal to the id gives "U123".
        if (m_respectPrivacyMode && PrivacyModeTextView.isPrivacyModeOn()) {
            return PrivacyModeTextView.MASK;
        }
        final String name = account.getName();
        return name == null || name.isEmpty() || name.equals(account.getAccountId())
                ? account.getAccountId()
                : account.getAccountId() + " " + name;
    }

    /** Moves the drop-down to the selected account (or the current one) without telling anyone. */
    public void updateAdapterSelection() {
        Account selected = m_selectedAccount != null ? m_selectedAccount : AppConfig.getInstance().getCurrentAccount();
        // An account no longer listed gives -1, and the spinner's current selection is left
        // unchanged.
        final int index = selected == null ? -1 : m_items.indexOf(selected);
        if (index >= 0) {
            m_updating = true;
            try {
                setSelection(index, false);
            } finally {
                m_updating = false;
            }
        }
    }

    /** The account of a row (the adapter holds the rows' labels). */
    @Override
    public Object getItemAtPosition(int position) {
        // Returns the Account rather than the label string the adapter holds; a position outside
        // m_items throws IndexOutOfBoundsException.
        return m_items.get(position);
    }

    public Account selectedAccount() {
        return m_selectedAccount != null ? m_selectedAccount : AppConfig.getInstance().getCurrentAccount();
    }

    public void selectedAccount(Account account) {
        m_selectedAccount = account;
        updateAdapterSelection();
    }

    public void changeAccount(boolean changeAccount) {
        m_changeAccount = changeAccount;
    }

    public boolean respectPrivacyMode() {
        return m_respectPrivacyMode;
    }

    public void respectPrivacyMode(boolean respectPrivacyMode) {
        m_respectPrivacyMode = respectPrivacyMode;
    }

    /** Which allocation groups to offer besides the accounts (a set of flags). */
    public void showAllocations(long allocationFlags) {
        m_allocationFlags = allocationFlags;
    }

    public long allocationFlags() {
        return m_allocationFlags;
    }

    public void allocationDisplayMode(ExpandableAllocationDisplayMode mode) {
        m_displayMode = mode;
    }

    public ExpandableAllocationDisplayMode allocationDisplayMode() {
        return m_displayMode;
    }

    public void allowedAllocIds(List<String> allowedIds) {
        // null clears the filter; otherwise the list is copied, so later changes to the caller's
        // list have no effect.
        m_allowedAllocIds = allowedIds == null ? Collections.<String>emptyList() : new ArrayList<>(allowedIds);
    }

    public void mainColor(int color) {
        m_mainColor = color;
    }

    /** Refreshes the items once the account list has arrived. */
    public void sendRequest(boolean accountsCompleted) {
        // With false nothing happens; the items are rebuilt only once the account list is
        // complete.
        if (accountsCompleted) {
            updateAdapter();
        }
    }

    public void onResume() {
        // Every onResume must be matched by onPause, or AppConfig keeps a reference to this view.
        AppConfig.getInstance().addAccountListener(m_appAccountListener);
        updateAdapter();
    }

    public void onPause() {
        AppConfig.getInstance().removeAccountListener(m_appAccountListener);
    }

    public void addAccounListener(AccountSelectionListener listener) {
        // null and an already added listener are ignored, so each listener is told once per pick.
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeAccounListener(AccountSelectionListener listener) {
        m_listeners.remove(listener);
    }
}
