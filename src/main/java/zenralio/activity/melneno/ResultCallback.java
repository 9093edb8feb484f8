/*
 * Declares a callback that receives an Integer result, which may be null.
 */
package zenralio.activity.melneno;

public interface ResultCallback {
    void onResult(final Integer resultOrNull);
}
