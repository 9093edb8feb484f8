package control;

/** A price parsed from the text the user typed (decimal or fraction notation). */
public class ParsedPrice extends PriceValue {
    public ParsedPrice(double value, String text) {
        super(value, text);
    }
}
