/*
 * Separator column for the trade page counter row. It carries an id and an inline flag, and
 * equality is by value over both fields.
 */
package zenralio.activity.tradelaunchpad;

public final class TradePageCounterSeparator implements TradePageCounterColumn{
    public final int id;
    public final boolean isInline;

    public TradePageCounterSeparator(int id, boolean isInline) {
        this.id = id;
        this.isInline = isInline;
    }

    @Override
    public int getColumnId() {
        // Reports the Separator kind id from the Type enum (1), not this instance's own id field,
        // so every separator yields the same column id.
        return Type.Separator.getId();
    }

    public final int getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TradePageCounterSeparator)) {
            return false;
        } else {
            TradePageCounterSeparator separator = (TradePageCounterSeparator) other;
            if (this.id != separator.id) {
                return false;
            } else {
                return this.isInline == separator.isInline;
            }
        }
    }

    @Override
    public int hashCode() {
        int idHash = Integer.hashCode(this.id);
        int inlineHash = this.isInline ? 1 : 0;
        // Combines both fields as id * 31 + flag, which stays consistent with equals; for example,
        // id 2 with isInline true gives 2 * 31 + 1 = 63.
        return (idHash * 31 + inlineHash);
    }

    @Override
    public String toString() {
        return "Separator(id=" + this.id + ", isInline=" + this.isInline + ")";
    }
}
