package brarovia;

/**
 * A protocol field whose value is read as text.
 */
public interface StringField extends FixField {
}
