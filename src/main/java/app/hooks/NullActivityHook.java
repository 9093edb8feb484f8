/*
 * Session handler that does nothing: it ignores every update and checkFyi always returns false.
 */
package app.hooks;

import android.app.Activity;

import zenralio.shared.app.FyiSessionHandler;

import content.FyiUpdate;

public class NullActivityHook extends FyiSessionHandler {
    @Override
    public void onFyiSessionUpdate(FyiUpdate update) { /* do nothing */ }
    @Override
    public boolean checkFyi(Activity activity) { return false; }
}
