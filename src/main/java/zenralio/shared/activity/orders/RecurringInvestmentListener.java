/*
 * Receives a position record for recurring investment updates; ignored by default.
 */
package zenralio.shared.activity.orders;

import control.Record;

public interface RecurringInvestmentListener {

    default void updateRecurringInvestment( Record positionRecord){}
}
