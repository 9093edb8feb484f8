package app.brarovia;

/**
 * A parsed field of a message: its tag and its value (see FieldTags.TagHandler.parse).
 */
public interface FieldValue extends brarovia.StringValue {
    int getId();

    String getValue();
}
