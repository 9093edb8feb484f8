/*
 * Mutable holder for one cell's display settings (text, hint, name, size, weight and gravity),
 * with a plain getter and setter per field and no validation.
 */
package app.summary;

/**
 * Defines required style for consumer
 *
 */
public class CellStyle {

    private String hint;
    /**
     * Defines text of cell
     */
    private String text;
    /**
     * Size, weight and gravity are primitives, so they read as zero until set; the string fields
     * read as null.
     */
    private float size;
    private String name;
    private float weight;
    private int gravity;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
