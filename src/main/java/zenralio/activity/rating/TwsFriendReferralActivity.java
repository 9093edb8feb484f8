package zenralio.activity.rating;

import app.resources.AndroidResources;
import zenralio.app.R;

/**
 * The "Refer a friend" screen the navigation menu opens: the share actions the device offers, in
 * the plain TWS layout.
 */
public class TwsFriendReferralActivity extends FriendReferralActivity<TwsFriendReferralFragment> {

    @Override
    public TwsFriendReferralFragment createFriendReferralFragment(int availableShareAction) {
        final TwsFriendReferralFragment fragment = new TwsFriendReferralFragment();
        fragment.setArguments(FriendReferralFragment.createBundle(availableShareAction,
                R.layout.friend_referral_description, R.layout.friend_referral_actions,
                R.mipmap.ic_launcher, R.string.FRIEND_REFERRAL_TITLE,
                AndroidResources.getString(R.string.FRIEND_REFERRAL_CONTENT), false));
        return fragment;
    }
}
