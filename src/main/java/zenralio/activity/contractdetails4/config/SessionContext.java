/*
 * Empty abstract class with no fields or methods, and no direct instances.
 */
package zenralio.activity.contractdetails4.config;

public abstract class SessionContext {}
