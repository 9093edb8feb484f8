package oc;

/** One choice of a selector: the value it stands for and the label shown for it. */
public class ChoiceItem {

    public final String value;
    public final String label;

    public ChoiceItem(String value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
