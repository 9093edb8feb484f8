/*
 * Container that creates the markets web app fragment as its child. It hands the child its own
 * arguments, so the child sees the same intent extras the activity received.
 */
package zenralio.activity.melneno.restapiwebapp.markets;

import zenralio.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

public final class MarketsWebAppContainerFragment extends ContainerForWebAppWithAccountSelector<MarketsWebAppFragment> {

    @Override
    public MarketsWebAppFragment createChildWebAppFragment() {
        MarketsWebAppFragment f = new MarketsWebAppFragment();
        f.setArguments(getArguments());
        return f;
    }
}
