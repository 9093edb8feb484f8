/*
 * Markets activity with an account selector. It hosts a container fragment and passes the intent
 * extras through to it unchanged.
 */
package zenralio.activity.melneno.restapiwebapp.markets;

import zenralio.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;
import zenralio.app.R;

public final class MarketsWebAppActivity extends BaseLeafWebActivityAccountSelectorAware<MarketsWebAppContainerFragment> {

    @Override
    public MarketsWebAppContainerFragment createFragment() {
        MarketsWebAppContainerFragment f = new MarketsWebAppContainerFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public boolean allowOnLayoutChanged(){
        // Opts in to the parent's handling of layout changes.
        return true;
    }

    @Override
    public int customTitleLayoutId() {
        // A screen opened as the root gets the plain title; otherwise the title layout with a back
        // button is used.
        return openInRoot() ? R.layout.window_title_default : R.layout.window_title_default_back;
    }
}
