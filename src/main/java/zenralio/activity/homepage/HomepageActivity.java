package zenralio.activity.homepage;

import zenralio.activity.base.BaseActivity;

/**
 * The former stand-alone home page screen. HomepageFragment now opens inside RootContainerActivity;
 * this type is kept so that a last screen saved under it is still recognised and moved there (see
 * NavMenuBlankActivity).
 */
public abstract class HomepageActivity extends BaseActivity {
}
