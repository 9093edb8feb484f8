package control;

import marketdata.IntFlags;

/** Record listener that also exposes its field set. */
public interface RecordFieldSource extends RecordListener {
	IntFlags getFields();
}
