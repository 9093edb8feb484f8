/*
 * Adds a no-argument onLoginEvent callback to the LoginListener contract.
 */
package control;

public interface LoginEventListener extends LoginListener {
    void onLoginEvent();
}
