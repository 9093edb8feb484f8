/*
 * Records one order ticket for telemetry. The constructor fixes the contract and side choices and
 * starts the clock, setters collect the later order choices, and start, pause and stop bracket the
 * periods the ticket is worked on. Worked time is kept as a running total plus the start of the
 * current period. getDuration adds the two when asked, so it can be read while the ticket is still
 * open.
 */
package control;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.SecurityType;

/**
 * What the order entry telemetry records about one open order ticket: the contract and order
 * choices, how long the ticket was worked on (start/pause/stop) and which inputs were touched how.
 */
public class OrderTicket {
    private SecurityType m_secType;
    private final boolean m_closePos;
    private boolean m_simple;
    private final char m_side;
    private final String m_variation;
    /**
     * A ticket counts as new until a caller clears this.
     */
    private boolean m_newTicket = true;
    private boolean m_preset;
    private boolean m_outsideRth;
    private boolean m_extended;
    private String m_tif;
    private String m_orderType;
    private String m_attachType;
    private String m_attachedOrder;
    private String m_algoStrategy;
    private String m_algoParams;
    private String m_algoPreset;
    private String m_conditionList;
    private String m_ocaGroupId;
    private String m_origin;
    private String m_conidEx;
    private String m_symbol;
    private String m_permId;
    /**
     * Callers fill it through getTouchedFields, which hands out this list itself. If two entries
     * share an id, getTouched finds only the first.
     */
    private final List<TouchedField> m_touched = new ArrayList<>();
    /**
     * Milliseconds of the periods already closed by pause.
     */
    private long m_durationMs;
    /**
     * Start of the current period in milliseconds, or -1 while paused; start, pause and
     * getDuration all test its sign.
     */
    private long m_startedAt = -1;

    public OrderTicket(SecurityType secType, boolean closePos, boolean simple, char side, String variation) {
        m_secType = secType;
        m_closePos = closePos;
        m_simple = simple;
        m_side = side;
        m_variation = variation;
        // Timing starts with the ticket, so a ticket that is never paused counts from its
        // creation.
        start();
    }

    /** The ticket is worked on (again). */
    public void start() {
        // A second start while running keeps the first start time, so repeated calls do not drop
        // time already worked.
        if (m_startedAt < 0) {
            m_startedAt = System.currentTimeMillis();
        }
    }

    /** The ticket is left for a while: the time so far is kept. */
    public void pause() {
        // A second pause adds nothing, because the first call set the start back to -1.
        if (m_startedAt >= 0) {
            m_durationMs += System.currentTimeMillis() - m_startedAt;
            m_startedAt = -1;
        }
    }

    public void stop() {
        // Works like pause: the total is kept and a later start begins a new period, so a stopped
        // ticket can be reopened.
        pause();
    }

    /** Seconds the ticket was worked on. */
    public long getDuration() {
        // Example: 1500 ms kept from earlier periods plus 700 ms of a running period gives 2200
        // ms, and the integer division returns 2. Anything under a second counts as 0.
        final long running = m_startedAt >= 0 ? System.currentTimeMillis() - m_startedAt : 0;
        return (m_durationMs + running) / 1000;
    }

    public boolean hasTouched(String id) { return getTouched(id) != null; }

    public TouchedField getTouched(String id) {
        // Linear scan in insertion order. It returns null when no entry has this id, which
        // hasTouched turns into false.
        for (TouchedField f : m_touched) {
            if (f.getId().equals(id)) {
                return f;
            }
        }
        return null;
    }

    public List<TouchedField> getTouchedFields() { return m_touched; }

    public SecurityType getSecType() { return m_secType; }
    public void setSecurityType(SecurityType secType) { m_secType = secType; }
    public boolean isClosePos() { return m_closePos; }
    public boolean isSimple() { return m_simple; }
    public void setSimple(boolean simple) { m_simple = simple; }
    public char getSide() { return m_side; }
    public String getVariation() { return m_variation; }
    public boolean isNewTicket() { return m_newTicket; }
    public void setNewTicket(boolean newTicket) { m_newTicket = newTicket; }
    public boolean isPreset() { return m_preset; }
    public void setPreset(boolean preset) { m_preset = preset; }
    public boolean isOutsideRthEnabled() { return m_outsideRth; }
    public void setOutsideRth(boolean outsideRth) { m_outsideRth = outsideRth; }
    public boolean isExtended() { return m_extended; }
    /** The time in force carries a modifier (overnight). */
    public void setTifModifier(boolean extended) { m_extended = extended; }
    public String getTif() { return m_tif; }
    public void setTif(String tif) { m_tif = tif; }
    public String getOrderType() { return m_orderType; }
    /**
     * Keeps the text of any object, so an enum or another type can be passed; null stays null.
     */
    public void setOrderType(Object orderType) { m_orderType = orderType == null ? null : orderType.toString(); }
    public String getAttachType() { return m_attachType; }
    public void setAttachType(String attachType) { m_attachType = attachType; }
    public String getAttachedOrder() { return m_attachedOrder; }
    public void setAttachedOrder(String attachedOrder) { m_attachedOrder = attachedOrder; }
    public String getAlgoStrategy() { return m_algoStrategy; }
    public void setAlgoStrategy(String algoStrategy) { m_algoStrategy = algoStrategy; }
    public String getAlgoParams() { return m_algoParams; }
    public void setAlgoParams(String algoParams) { m_algoParams = algoParams; }
    public String getAlgoPreset() { return m_algoPreset; }
    public void setAlgoPreset(String algoPreset) { m_algoPreset = algoPreset; }
    public String getConditionList() { return m_conditionList; }
    public void setConditionList(String conditionList) { m_conditionList = conditionList; }
    public String getOcaGroupId() { return m_ocaGroupId; }
    public void setOcaGroupId(String ocaGroupId) { m_ocaGroupId = ocaGroupId; }
    public String getOrigin() { return m_origin; }
    public void setOrigin(String origin) { m_origin = origin; }
    public String getConidEx() { return m_conidEx; }
    public void setConidEx(String conidEx) { m_conidEx = conidEx; }
    public String getSymbol() { return m_symbol; }
    public String getPermId() { return m_permId; }
    public void setPermId(String permId) { m_permId = permId; }
    public void setSymbol(String symbol) { m_symbol = symbol; }

    /** One input of the ticket: when it was touched last and by which means. */
    public static class TouchedField {
        private final String m_id;
        /**
         * Every means by which this input was touched, in the order callers add them; getTouchedBy
         * returns this list itself for adding to.
         */
        private final List<String> m_touchedBy = new ArrayList<>();
        private String m_touchedLast;
        private String m_lastTouchedBy;

        public TouchedField(String id) {
            m_id = id;
        }

        public String getId() { return m_id; }
        /** The kind of input (the value's type). */
        public String getType() { return "number"; }
        public String getTouchedLast() { return m_touchedLast; }
        public void setTouchedLast(String touchedLast) { m_touchedLast = touchedLast; }
        public List<String> getTouchedBy() { return m_touchedBy; }
        public String getLastTouchedBy() { return m_lastTouchedBy; }
        public void setLastTouchedBy(String method) { m_lastTouchedBy = method; }
    }
}
