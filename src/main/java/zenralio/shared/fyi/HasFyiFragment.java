/*
 * Supplies the FYI fragment as BaseActivityCallbacks to whoever needs it.
 */
package zenralio.shared.fyi;

import zenralio.activity.base.BaseActivityCallbacks;

public interface HasFyiFragment{
    BaseActivityCallbacks fyiFragment();
}
