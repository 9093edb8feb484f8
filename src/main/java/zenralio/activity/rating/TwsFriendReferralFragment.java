package zenralio.activity.rating;

import android.view.View;
import android.widget.TextView;

import zenralio.app.R;

/**
 * The TWS "Refer a friend" content: one text button (and, for right-to-left languages, its icon)
 * per share action, and the programme's disclaimer.
 */
public class TwsFriendReferralFragment extends FriendReferralFragment {

    @Override
    public void initShareButtons(View actionsView, int availableShareActions, boolean rtl_languages) {
        initShareAction(actionsView, R.id.shareSmsText, R.id.shareSmsIcon, SMS, availableShareActions, rtl_languages);
        initShareAction(actionsView, R.id.shareEmailText, R.id.shareEmailIcon, EMAIL, availableShareActions, rtl_languages);
        initShareAction(actionsView, R.id.shareCopyText, R.id.shareCopyIcon, CLIPBOARD, availableShareActions, rtl_languages);
        initShareAction(actionsView, R.id.shareOtherText, R.id.shareOtherIcon, SHARE, availableShareActions, rtl_languages);
    }

    @Override
    public void setupDisclaimerTextView(TextView disclaimerTextView) {
        disclaimerTextView.setText(R.string.FRIEND_REFERRAL_DISCLAIMER);
    }
}
