/*
 * Declares a subclass of FeatureSourceBase that adds no members of its own.
 */
package utils;

public class EmptyFeatureSource extends FeatureSourceBase {
}
