package zenralio.shared.ui.component;

/**
 * One method: invalidateMeasureCache.
 */
public interface MeasureCacheAware {
    void invalidateMeasureCache();
}
