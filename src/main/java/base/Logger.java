package base;

/**
 * The logger type the utilities hold (FeatureSource, OrderTracker). Same members as
 * logging.Logger; PrefixedLogger is one.
 */
public interface Logger extends logging.Logger {
}
