/*
 * Anything that can reload its shown content on request.
 */
package zenralio.activity.base;

public interface Refreshable {

    void refresh();
}
