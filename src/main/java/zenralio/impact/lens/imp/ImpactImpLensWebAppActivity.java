package zenralio.impact.lens.imp;

import zenralio.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;
import zenralio.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;
import zenralio.app.R;

/**
 * Lens screen of the impact UI: the lens activity with the impact account chooser title bar.
 */
public class ImpactImpLensWebAppActivity<Frag extends ContainerForWebAppWithAccountSelector> extends ImpLensWebActivity<Frag> {
    @Override
    public int customTitleLayoutId() {
        return R.layout.impact_window_title_account_chooser;
    }
}
