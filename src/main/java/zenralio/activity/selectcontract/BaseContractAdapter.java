/*
 * Base RecyclerView adapter that keeps adapter position 0 for a blank spacer row and passes every
 * other position to a subclass. onCreateViewHolder builds the spacer for view type 1 and hands
 * other types to createItemViewHolder. onBindViewHolder skips position 0 and passes position minus
 * one to bindItemViewHolder, so subclasses work with zero-based item positions.
 */
package zenralio.activity.selectcontract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.AndroidResources;

import zenralio.app.R;

import java.util.List;

public abstract class BaseContractAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    public final QueryContractActivity activity;
    public List items;

    public BaseContractAdapter(QueryContractActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public QueryContractActivity getActivity() {
        return this.activity;
    }

    public List getItems() {
        return this.items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public LayoutInflater getInflater() {
        return this.inflater;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the adapter position itself, so an item's id changes whenever rows are inserted
        // above it.
        return (long)position;
    }

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    final public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the spacer, which has nothing to bind; adapter position 3 reaches the
        // subclass as item position 2.
        if (position != 0) {
            this.bindItemViewHolder(holder, position - 1);
        }

    }

    @Override
    final public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is reserved for the spacer, so a subclass must return 1 at position 0 and
        // never for item rows; the spacer's height is the card_margin dimension.
        if (viewType == 1) {
            View headerView = new View(parent.getContext());
            headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int)AndroidResources.getDimension2(R.dimen.card_margin)));
            return new HeaderViewHolder(headerView);
        } else {
            return this.createItemViewHolder(parent, viewType);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
