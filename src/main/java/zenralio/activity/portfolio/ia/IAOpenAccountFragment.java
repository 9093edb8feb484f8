package zenralio.activity.portfolio.ia;

import zenralio.activity.base.BoolStrategy;
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

public class IAOpenAccountFragment
    extends Gen2WebViewFragment
{
    // Gen2WebViewFragment overriding
    @Override public BoolStrategy backPressActionForLoadedWebApp() {
        // Overrides the base back-press strategy for the loaded web app with NEVER_WITH_FALLBACK.
        return BoolStrategy.NEVER_WITH_FALLBACK;
    }
}
