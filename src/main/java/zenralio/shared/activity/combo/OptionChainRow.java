/*
 * Holds the quote of one strike for both its call and its put, each kept in a Side that pairs a
 * leg data object built from the strike with display-only fields. update fills one side from a
 * chain reply, and the getters read back from whichever of the two places update wrote to. Prices,
 * theta, open interest, time value and underlying price go into the leg data; bid and ask sizes,
 * change, delta and gamma stay on the Side.
 */
package zenralio.shared.activity.combo;

import app.contracts.LegSnapshotData;
import app.contracts.OptionChainLegData;

/**
 * One strike of the option chain: the call leg on one side, the put leg on the other, each with
 * its quote (sizes, prices, change and greeks).
 */
public class OptionChainRow {

    /** The quote of one side of the row. */
    public static class Side {
        /**
         * Created once per side in the constructor, so every update of that side writes into this
         * same object.
         */
        public final OptionChainLegData legData;
        public String bidSize;
        public String askSize;
        public String change;
        public String delta;
        public String gamma;

        public Side(String strike) {
            legData = new OptionChainLegData(strike);
        }
    }

    private final String m_strike;
    private final Side m_call;
    private final Side m_put;

    public OptionChainRow(String strike) {
        m_strike = strike;
        m_call = new Side(strike);
        m_put = new Side(strike);
    }

    public String getStrike() {
        return m_strike;
    }

    /**
     * True picks the call side, false the put side; every per-side getter goes through here.
     */
    public Side side(boolean isCallSide) {
        return isCallSide ? m_call : m_put;
    }

    public OptionChainLegData getLegData(boolean isCallSide) {
        return side(isCallSide).legData;
    }

    /** The leg data that a new leg of the side is built from. */
    public OptionChainLegData toLegData(boolean isCallSide) {
        // Returns the side's own leg data object, not a copy, so later updates of the row change
        // it too.
        return getLegData(isCallSide);
    }

    /** Takes the side's quote and leg contract from a chain reply. */
    public void update(boolean isCallSide, String legConidex, LegSnapshotData snapshot) {
        Side side = side(isCallSide);
        OptionChainLegData data = side.legData;
        // The contract is stored before the snapshot check, so a reply without a quote still sets
        // it; a null legConidex keeps the current one.
        if (legConidex != null) {
            data.setLegConidex(legConidex);
        }
        if (snapshot == null) {
            return;
        }
        // Each of these fields is overwritten with whatever the snapshot holds.
        data.setBidPrice(snapshot.getBid());
        data.setAskPrice(snapshot.getAsk());
        data.setLastPrice(snapshot.getLast());
        data.setTheta(snapshot.getTheta());
        data.setOpenInterest(snapshot.getOpenInterest());
        data.setTimeValue(snapshot.getTimeValue());
        // Only a present underlying price replaces the stored one, turned into text with
        // String.valueOf.
        if (snapshot.getUnderlyingPrice() != null) {
            data.setUnderlyingPrice(String.valueOf(snapshot.getUnderlyingPrice()));
        }
        side.bidSize = snapshot.getBidSize();
        side.askSize = snapshot.getAskSize();
        side.change = snapshot.getChange();
        side.delta = snapshot.getDelta();
        side.gamma = snapshot.getGamma();
    }

    public String getBidSize(boolean isCallSide) {
        return side(isCallSide).bidSize;
    }

    public String getBidPrice(boolean isCallSide) {
        return getLegData(isCallSide).getBidPrice();
    }

    public String getAskSize(boolean isCallSide) {
        return side(isCallSide).askSize;
    }

    public String getAskPrice(boolean isCallSide) {
        return getLegData(isCallSide).getAskPrice();
    }

    public String getLast(boolean isCallSide) {
        return getLegData(isCallSide).getLastPrice();
    }

    public String getChange(boolean isCallSide) {
        return side(isCallSide).change;
    }

    /** The sign of the change ("+", "-" or "") that colours it. */
    public String getTrend(boolean isCallSide) {
        String change = getChange(isCallSide);
        if (change == null || change.isEmpty()) {
            return "";
        }
        // A change of "-0.25" gives "-", while "0.25" or "+0.25" gives "+".
        return change.startsWith("-") ? "-" : "+";
    }

    public String getDelta(boolean isCallSide) {
        return side(isCallSide).delta;
    }

    public String getGamma(boolean isCallSide) {
        return side(isCallSide).gamma;
    }

    public String getTheta(boolean isCallSide) {
        return getLegData(isCallSide).getTheta();
    }

    public String getVega(boolean isCallSide) {
        return getLegData(isCallSide).getVega();
    }

    @Override
    public String toString() {
        return "OptionChainRow[strike=" + m_strike + "]";
    }
}
