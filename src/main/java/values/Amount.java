package values;

/**
 * A checked value's verdict as the user sees it: the text resource that tells what is wrong with
 * it, or none when nothing is.
 */
public final class Amount {

    public final int textResId;

    public Amount(int textResId) {
        this.textResId = textResId;
    }

    /** True when the verdict carries a text to show. */
    public boolean hasText() {
        return textResId != 0;
    }

    @Override
    public String toString() {
        return "Amount[" + textResId + "]";
    }
}
