package app.android;

import androidx.fragment.app.FragmentActivity;

import control.Record;

import marketdata.IntFlags;

/**
 * Interface for record viewing operations.
 */
public interface RecordViewer {

    /**
     * Typed as IntFlags; the owning RecordViewer comes from ServiceLocator.getRecordViewer.
     */
    IntFlags getViewer();

    /**
     * Shows a record.
     *
     * @param activity the FragmentActivity
     * @param record the Record to display
     */
    void showRecord(FragmentActivity activity, Record record);

    /** The columns that the viewer needs of a record (its IntFlags). */
    default IntFlags getRequiredColumns() {
        return getViewer();
    }

    /** Shows the viewer's page for a record whose contract the screen does not support. */
    default void showNotSupportedDialog(FragmentActivity activity, Record record) {
        showRecord(activity, record);
    }
}
