/*
 * Declares an empty abstract class with no fields, methods or behaviour.
 */
package zenralio.activity.melneno;

public abstract class WebDrivenStubMike {}
