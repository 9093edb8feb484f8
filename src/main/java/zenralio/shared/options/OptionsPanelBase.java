/*
 * Empty abstract class; subclasses inherit no state or behaviour here.
 */
package zenralio.shared.options;

public abstract class OptionsPanelBase {}
