package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import control.Record;

/**
 * The order ticket screen as its fields see it: where their views are, the contract and the order's side.
 */
public interface OrderEntryActivity extends EntryHost {

    Activity getActivity();

    /** A view of the ticket by id, or null. */
    View findViewById(int id);

    /** The contract's live record, or its snapshot while no live one is there. */
    Record getRecordOrSnapshot();

    /** The order's side (buy or sell). */
    char side();

    /** The ticket's root view, where pickers open. */
    ViewGroup contentView();

    /** The ticket's subtitle (the chosen algo's name, or empty). */
    String getSubtitle();

    /** What the ticket holds for its algo rows to look the chosen strategy up in (orders.AlgoConfigs.AlgoConfig among it); null: nothing. */
    default java.util.Collection getWarnings() {
        return null;
    }
}
