/*
 * Declares an empty abstract class that has no fields or methods.
 */
package zenralio.shared.web;

public abstract class WebAppMarkerH {

}
