/*
 * Declares an abstract class with no fields or methods.
 */
package app.pricechart;

public abstract class EmptyBase {
}
