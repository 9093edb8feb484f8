/*
 * Collects market-data availability entries per instrument and shows them in one confirmation
 * dialog, id 6, that is built once and then only has its message refreshed while it stays open.
 * onShowMarketDataAvailabilityDialog feeds entries in, and onDataAvailabilitySelected applies the
 * user's choice and then resets everything through clearStorage. The pending entries are written
 * to and read back from the saved-instance bundle under a single key, so they survive activity
 * re-creation.
 */
package zenralio.activity.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.DataAvailabilityCallback;
import zenralio.shared.activity.base.PendingDataSelection;
import zenralio.ui.table.TableListActivity;

import datasource.DataAvailabilityInfo;

public abstract class MktAvailabilityListActivity <T extends BaseSubscription> extends TableListActivity<T,BaseActivityCallbacks> implements DataAvailabilityCallback {
    private PendingDataSelection m_dataAvailabilityStorage;
    private AlertDialog m_mktDataDialog;

    public abstract void notifyDataSetChanged();

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // On a fresh start an empty selection is created; on re-creation the parcel saved by
        // onSaveInstanceStateGuarded is read back under the same key, so both key strings must
        // stay identical.
        m_dataAvailabilityStorage = savedInstanceState != null
                ? savedInstanceState.getParcelable("zenralio.form.quotes.mktDataAvailability")
                : new PendingDataSelection();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        if (id == 6) {
            // The dialog is also kept in m_mktDataDialog, so later entries only update its message
            // instead of opening a second dialog.
            dlg = m_mktDataDialog = PendingDataSelection.createConfirmationDialog(this,this);
        } else {
            dlg = super.onCreateDialog(id);
        }

        return dlg;
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);

        outState.putParcelable("zenralio.form.quotes.mktDataAvailability", m_dataAvailabilityStorage);
    }

    @Override
    public void onDataAvailabilitySelected(boolean success) {
        m_dataAvailabilityStorage.applyChanges(success);
        // Runs after applyChanges, so the choice is applied to the full set of entries before they
        // are cleared.
        clearStorage();
    }

    @Override
    public void clearStorage() {
        m_dataAvailabilityStorage.clearEntries();
        m_mktDataDialog = null;

        // Nulling the field and removing the managed dialog means the next entry builds a fresh
        // dialog through onCreateDialog rather than reusing the stale one.
        removeDialog(6);
        notifyDataSetChanged();
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    public void onShowMarketDataAvailabilityDialog(final String instrumentId, final DataAvailabilityInfo mktDataInfo) {
        // The entry is stored first, so the summary text shown by a new or refreshed dialog
        // already includes it.
        m_dataAvailabilityStorage.addEntry(instrumentId, mktDataInfo);

        if (m_mktDataDialog == null) {
            showDialog(6);
        } else {
            m_mktDataDialog.setMessage(m_dataAvailabilityStorage.getSummaryText());
        }
    }

    @Override
    public BaseActivityCallbacks createFragment() {
        return null;
    }

    @Override
    public String getMdDialogMessage() {
        return m_dataAvailabilityStorage.getSummaryText().toString();
    }
};
