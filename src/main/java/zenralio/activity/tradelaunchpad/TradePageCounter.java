/*
 * Holds one counter cell of the trade page as an immutable value: its type, its count and name
 * texts, and the inline flag. Equality compares all four fields, so the diff callback's equality
 * check sees a changed count text as changed content. The column id marks every counter as the
 * same kind of column.
 */
package zenralio.activity.tradelaunchpad;

import java.util.Objects;

/**
 * One counter of the trade page (orders, trades, in-the-money options or recurring investments):
 * its count and name as shown, in the inline or the stacked style.
 */
public final class TradePageCounter implements TradePageCounterColumn {
    public final TradePageCounterType type;
    public final String countText;
    public final String nameText;
    public final boolean inline;

    public TradePageCounter(TradePageCounterType type, String countText, String nameText, boolean inline) {
        this.type = type;
        this.countText = countText;
        this.nameText = nameText;
        this.inline = inline;
    }

    @Override
    public int getColumnId() {
        // All counters share the id of Type.TradePageCounter, whatever their type. Only the type
        // field tells one counter from another.
        return Type.TradePageCounter.getId();
    }

    public TradePageCounterType getType() {
        return type;
    }

    public String getCountText() {
        return countText;
    }

    public String getNameText() {
        return nameText;
    }

    public boolean isInline() {
        return inline;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TradePageCounter)) {
            return false;
        }
        TradePageCounter counter = (TradePageCounter) other;
        // Equal only when every field matches, so a new count text makes the contents differ.
        // Objects.equals copes with null texts.
        return type == counter.type && inline == counter.inline && Objects.equals(countText, counter.countText)
                && Objects.equals(nameText, counter.nameText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, countText, nameText, inline);
    }

    @Override
    public String toString() {
        return "TradePageCounter(type=" + type + ", count=" + countText + ", name=" + nameText + ", isInline=" + inline + ")";
    }
}
