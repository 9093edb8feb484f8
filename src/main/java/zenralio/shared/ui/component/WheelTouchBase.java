/*
 * Abstract base with no fields, methods or behaviour at all.
 */
package zenralio.shared.ui.component;

public abstract class WheelTouchBase {}
