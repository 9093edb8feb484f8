package logic;

/** A subscription whose work is done by a logic object. */
public interface SubscriptionManager {
    BaseLogic getLogic();
}
