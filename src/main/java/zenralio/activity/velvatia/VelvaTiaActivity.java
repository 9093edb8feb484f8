package zenralio.activity.velvatia;

import zenralio.activity.melneno.WebDrivenFragmentActivity;

/** The chat bot's screen ("Ask the bot"): hosts the bot's page, VelvaTiaFragment. */
public class VelvaTiaActivity extends WebDrivenFragmentActivity<VelvaTiaFragment> {

    @Override
    public VelvaTiaFragment createFragment() {
        VelvaTiaFragment fragment = new VelvaTiaFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isNavigationRoot() {
        return false;
    }
}
