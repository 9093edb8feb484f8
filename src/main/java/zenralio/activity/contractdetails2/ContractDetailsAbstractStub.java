/*
 * Declares an empty abstract class with no members.
 */
package zenralio.activity.contractdetails2;

public abstract class ContractDetailsAbstractStub {
}
