package results;

/**
 * A cached result handed out by ServiceLocator.getCache.
 */
public class ResultHolder {
}
