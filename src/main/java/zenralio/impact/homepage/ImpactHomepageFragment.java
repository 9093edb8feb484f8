/*
 * Concrete Impact homepage that adds only a logger name and the root screen title layout.
 */
package zenralio.impact.homepage;

import zenralio.app.R;

public final class ImpactHomepageFragment extends BaseImpactHomepageFragment {
    @Override
    public String loggerName() {
        return "ImpactHomepageFragment";
    }

    @Override
    public int getTitleView() {
        return R.layout.root_screen_title;
    }
}
