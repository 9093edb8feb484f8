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
}
