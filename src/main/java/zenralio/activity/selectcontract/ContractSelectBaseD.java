/*
 * Declares an empty abstract class, with no declared fields or methods.
 */
package zenralio.activity.selectcontract;

public abstract class ContractSelectBaseD {}
