package brarovia;

/**
 * A protocol field whose value is text.
 */
public interface StringValue extends StringField {
    String getValue();
}
