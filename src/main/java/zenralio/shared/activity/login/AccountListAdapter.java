/*
 * Adapts a list of Account objects to a RecyclerView through SelectionAdapter. onCreateViewHolder
 * inflates the configured item layout, and onBindViewHolder delegates to bindAccount, which first
 * lets the base class apply selection state and then shows the account name. Selection lookups
 * work in both directions: getItemForPosition reads by index, and getPositionForItem does a linear
 * equals() scan over the same list.
 */
package zenralio.shared.activity.login;

import account.Account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.shared.ui.SelectionAdapter;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import java.util.ArrayList;

public class AccountListAdapter extends SelectionAdapter {
    /**
     * Never null, because a null list passed to the constructor is replaced with an empty one, so
     * getItemCount returns 0 in that case.
     */
    public final ArrayList accounts;
    public final LayoutInflater inflater;
    public final int itemLayoutId;

    public AccountListAdapter(ArrayList accounts, Context context) {
        // Uses the default account item layout; the three-argument constructor accepts any layout
        // that contains the name view.
        this(accounts, context, LayoutIds.accountItemLayout);
    }

    public AccountListAdapter(ArrayList accounts, Context context, final int itemLayoutId) {
        super(0, 0);
        this.accounts = accounts == null ? new ArrayList(0) : accounts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
    }

    public static class AccountViewHolder extends SelectionAdapter.SelectableViewHolder {
        public final TextView accountNameView;
        public final ImageView accountIconView;

        public AccountViewHolder(View item, SelectionAdapter adapter) {
            super(item, adapter);
            // The name view is looked up once per holder, so the item layout must contain a view
            // with this id for bindAccount to set the name.
            accountNameView = item.findViewById(ViewIds.id);
            accountIconView = null;
        }
    }

    @Override
    public int getPositionForItem(Object item) {
        return indexOfAccount((Account) item);
    }

    @Override
    public Account getItemForPosition(int position) {
        return (Account) accounts.get(position);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public void bindAccount(final AccountViewHolder viewHolder, final int position) {
        // Lets the base class apply selection state for this position before the account name is
        // set.
        super.bindSelectionState(viewHolder, position);
        final Account account = (Account) accounts.get(position);
        viewHolder.accountNameView.setText(account.getName());
    }

    /**
     * Returns the first index whose account equals the argument, or -1 when there is none, and the
     * cost grows with the list size. For example, with accounts [a, b, b], b gives 1.
     */
    public int indexOfAccount(Account account) {
        for (int i = 0; i < accounts.size(); ++i) {
            if (((Account) accounts.get(i)).equals(account))
                return i;
        }
        return -1;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(itemLayoutId, parent, false);
        return new AccountViewHolder(item, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAccount((AccountViewHolder) holder, position);
    }
}
