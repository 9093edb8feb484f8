package zenralio.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.base.BaseSingleFragmentActivity;

/**
 * The classic post-trade screen, opened once an order went out: the order's page
 * (PostTradeExperienceFragment) with the intent's extras (order id, side, contract, OCA group,
 * account) as its arguments.
 */
public class PostTradeExperienceActivity extends BaseSingleFragmentActivity<PostTradeExperienceFragment> {

    public static Intent createIntent(Context context, Bundle fragmentArgs) {
        return new Intent(context, PostTradeExperienceActivity.class).putExtras(fragmentArgs);
    }

    @Override
    public PostTradeExperienceFragment createFragment() {
        PostTradeExperienceFragment fragment = new PostTradeExperienceFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
