package control;

import marketdata.IntFlags;

/** Record listener that also exposes its field set; records take it as a subscriber. */
public interface RecordFieldSource extends RecordListener, LoginListener {
	IntFlags getFields();

	/** A record change reaches the listener's onRecordUpdated. */
	@Override
	default void onRecordChanged(Record record, MktDataChangesSet changes) {
		onRecordUpdated(record, changes);
	}
}
