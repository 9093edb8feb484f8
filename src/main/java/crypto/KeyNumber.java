package crypto;

import java.math.BigInteger;

/**
 * A key value (secret key, public component or produced token) as a non-negative number.
 */
public class KeyNumber {

    public final BigInteger value;

    public KeyNumber(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public String toString(int radix) {
        return value.toString(radix);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyNumber && ((KeyNumber) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString(16);
    }
}
