/*
 * Adds bulletin and tws push fragments to the FYI fragment from HasFyiFragment.
 */
package zenralio.shared.fyi;

import zenralio.activity.base.BaseActivityCallbacks;

public interface FyiFragmentProvider extends HasFyiFragment{
    BaseActivityCallbacks bulletinFragment();

    BaseActivityCallbacks twsPushFragment();
}
