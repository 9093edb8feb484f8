/*
 * Numbered named constant whose identity is its value and exact class; the name serves only for
 * display.
 */
package z8;

/**
 * A numbered named constant (an enum that subclasses can extend with more values).
 */
public class ExtendedEnum {

    public final int value;
    public final String name;

    public ExtendedEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // A subclass constant numbered 2 never equals a base one numbered 2, but same-class
        // constants sharing a number are equal whatever their names.
        return o != null && o.getClass() == getClass() && ((ExtendedEnum) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return name + "(" + value + ")";
    }
}
