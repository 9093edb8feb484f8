package zenralio.shared.ui.component;

/**
 * A layout that caches the measured sizes of its children; a child whose size changed asks it to
 * measure again.
 */
public interface IMeasureCacheInvalidate {
    void invalidateMeasureCache();
}
