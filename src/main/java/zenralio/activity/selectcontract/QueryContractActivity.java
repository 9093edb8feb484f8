package zenralio.activity.selectcontract;

import zenralio.activity.base.BaseActivity;

/**
 * The contract search screen (PlatformBridge.SEARCH). For now the navigation menu only tells it
 * apart from other pages (NavMenuController.isFullAuthSwitch); the search UI comes with its base,
 * BaseQueryContractActivity.
 */
public class QueryContractActivity extends BaseActivity {
}
