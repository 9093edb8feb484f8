/*
 * A list row of kind KIND_SIDE that holds one ratio of a spread kind together with the legs it
 * buys and the legs it sells. The buy and sell lists are kept exactly as passed in, so whoever
 * builds the row decides which legs go on each side.
 */
package spreadmodel;

import java.util.List;

import spreaddata.SpreadRatio;

/** A ratio of a spread kind: the legs bought and the legs sold. */
public class SpreadSide implements SpreadRow {
    private final SpreadRatio m_ratio;
    private final List<SpreadLeg> m_buyLegs;
    private final List<SpreadLeg> m_sellLegs;

    public SpreadSide(SpreadRatio ratio, List<SpreadLeg> buyLegs, List<SpreadLeg> sellLegs) {
        m_ratio = ratio;
        m_buyLegs = buyLegs;
        m_sellLegs = sellLegs;
    }

    @Override
    public int getKind() {
        return KIND_SIDE;
    }

    public SpreadRatio getRatio() {
        return m_ratio;
    }

    public List<SpreadLeg> getBuyLegs() {
        return m_buyLegs;
    }

    public List<SpreadLeg> getSellLegs() {
        return m_sellLegs;
    }
}
