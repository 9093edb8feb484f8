package utils;

/**
 * A FeatureSource under the default name, for sources that need no name of their own.
 */
public class FeatureSourceBase extends FeatureSource {
   public FeatureSourceBase() {
      super("FeatureSource");
   }

   public FeatureSourceBase(String name) {
      super(name);
   }
}
