package app.contracts;

import app.contracts2.OptionRight;

import java.util.ArrayList;
import java.util.List;

import messages.InvalidDataException;

/**
 * The legs selected in the option chain (at most MAX_LEGS), their net price, and the hooks the
 * chain screen sets: the listener told when the legs change, the expiry selector and the opener
 * that shows a leg's strike in the chain.
 */
public class OptionChain {
    /** The most legs a combo takes; the chain refuses more. */
    public static final int MAX_LEGS = 6;

    /** Told when legs are added, removed or changed. */
    public interface LegsListener {
        void onLegsChanged();
    }

    /** Selects the expiry page of the chain by its index. */
    public interface Selector {
        void select(int index);
    }

    /** Shows a leg's expiry and strike in the chain. */
    public interface LegOpener {
        void openLeg(OptionChainLegData legData, OptionRight right, String expiry, boolean scroll, boolean select);
    }

    private final List<OptionChainSelectedLeg> m_selectedLegs = new ArrayList<>();
    private LegsListener m_legsListener;
    private Selector m_selector;
    private LegOpener m_legOpener;
    private int m_legCount;

    public List<OptionChainSelectedLeg> getSelectedLegs() {
        return m_selectedLegs;
    }

    public void setLegsListener(LegsListener listener) {
        m_legsListener = listener;
    }

    public Selector getSelector() {
        return m_selector;
    }

    public void setSelector(Selector selector) {
        m_selector = selector;
    }

    public void setLegOpener(LegOpener opener) {
        m_legOpener = opener;
    }

    /** The number of leg rows the panel shows. */
    public void setLegCount(int count) {
        m_legCount = count;
    }

    public int getLegCount() {
        return m_legCount;
    }

    /**
     * Adds a leg. Refused (false) when MAX_LEGS legs are selected already or when the same leg of
     * the row (same row data and right) is selected.
     */
    public boolean addLeg(OptionChainSelectedLeg leg) {
        if (leg == null || m_selectedLegs.size() >= MAX_LEGS || findLeg(leg.getLegData(), leg.getRight()) != null) {
            return false;
        }
        m_selectedLegs.add(leg);
        notifyLegsChanged();
        return true;
    }

    public boolean removeLeg(OptionChainSelectedLeg leg) {
        boolean removed = m_selectedLegs.remove(leg);
        if (removed) {
            leg.getLegData().setSelectedSide(null);
            notifyLegsChanged();
        }
        return removed;
    }

    public void clearLegs() {
        for (OptionChainSelectedLeg leg : m_selectedLegs) {
            leg.getLegData().setSelectedSide(null);
        }
        m_selectedLegs.clear();
        notifyLegsChanged();
    }

    public OptionChainSelectedLeg findLeg(OptionChainLegData legData, OptionRight right) {
        for (OptionChainSelectedLeg leg : m_selectedLegs) {
            if (leg.getLegData() == legData && leg.getRight() == right) {
                return leg;
            }
        }
        return null;
    }

    /** A leg's side or quantity changed. */
    public void updateLeg(OptionChainSelectedLeg leg) {
        if (m_selectedLegs.contains(leg)) {
            notifyLegsChanged();
        }
    }

    public void openLeg(OptionChainLegData legData, OptionRight right, String expiry, boolean scroll, boolean select) {
        if (m_legOpener != null) {
            m_legOpener.openLeg(legData, right, expiry, scroll, select);
        }
    }

    /**
     * The sum of price x quantity over the selected legs (sold legs count negative, see
     * OptionChainSelectedLeg.getPrice); Double.MAX_VALUE (undefined) when there are no legs or a
     * leg has no price.
     */
    public double getNetPrice() {
        if (m_selectedLegs.isEmpty()) {
            return Double.MAX_VALUE;
        }
        double net = 0;
        for (OptionChainSelectedLeg leg : m_selectedLegs) {
            try {
                net += leg.getPrice() * leg.getQuantity();
            } catch (InvalidDataException | NumberFormatException e) {
                return Double.MAX_VALUE;
            }
        }
        return net;
    }

    public void notifyLegsChanged() {
        if (m_legsListener != null) {
            m_legsListener.onLegsChanged();
        }
    }
}
