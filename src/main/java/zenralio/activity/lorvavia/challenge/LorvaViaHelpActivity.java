/*
 * Hosts the help screen in a LorvaViaHelpHostFragment and always allows itself to be shown.
 */
package zenralio.activity.lorvavia.challenge;

import zenralio.activity.lorvavia.LorvaViaActivity;

public class LorvaViaHelpActivity extends LorvaViaActivity<LorvaViaHelpHostFragment>
{
    @Override
    public LorvaViaHelpHostFragment createHostFragment()
    {
        return new LorvaViaHelpHostFragment();
    }


    @Override
    public boolean allowedToShow()
    {
        return true;
    }
}
