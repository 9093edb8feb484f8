package app.orders.ui;

/**
 * An order ticket editor whose value can be kept as text and read back from it.
 */
public interface OrderEntryField {

    /** The kind of the value this editor keeps. */
    int getValueKind();

    /** The editor's value in its stored text form. */
    String getDataValue();

    /** Reads a value from the text getDataValue gave. */
    Object fromDataValue(String dataValue);
}
