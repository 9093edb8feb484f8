/*
 * Empty abstract class that declares no fields, methods or constructors.
 */
package zenralio.shared.web;

public abstract class WebMarkerBaseKTwo {
}
