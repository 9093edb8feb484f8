package zenralio.activity.account;

import zenralio.activity.base.BaseActivity;

/**
 * The former stand-alone account screen. The account page now opens inside RootContainerActivity
 * (the router's getAccountActivity page); this type is kept so that a last screen saved under it is
 * still recognised and moved there (see NavMenuBlankActivity).
 */
public abstract class AccountActivity extends BaseActivity {
}
