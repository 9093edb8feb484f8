/*
 * Declares a host that exposes its activity and handles web app events. By default it accepts
 * every message, whatever the referrer ID or message name.
 */
package zenralio.activity.melneno;

import android.app.Activity;

import melneno.WebDrivenEvent;

public interface WebDrivenHost {

    Activity activity();

    default boolean canHandleMessage(int referrerID, String msgName) {
        return true;
    }
    boolean handleWebAppMessage(final WebDrivenEvent webEvent);

}
