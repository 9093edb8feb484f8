/*
 * Drives the referral-sharing screen: it offers share channels to its fragment, fetches a referral
 * code through an SSO request, and delivers the code by chooser, clipboard, SMS, email or an
 * in-page link. m_shareAction holds the single pending action; clicks are ignored while it is
 * nonzero, and it returns to zero once a share runs or fails. Requests are cancelled in onStop and
 * reissued in onStart. The pending action and any cached code survive recreation through the saved
 * instance state, while launch extras set by putIntentExtras choose the message resources,
 * telemetry and fetch-on-start.
 */
package zenralio.activity.rating;

import account.Account;
import account.AllocationDataHolder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.allocation.AllocationLaunch;
import app.resources.AndroidResources;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import java.text.MessageFormat;

import org.json.JSONException;

import sso.SsoCallback;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.StringCallback;

public abstract class FriendReferralActivity<U extends FriendReferralFragment> extends
        BaseSingleFragmentActivity<FriendReferralFragment> implements FriendReferralFragment.ShareListener {

    /**
     * Keys for the launch extras that putIntentExtras writes and that are read back from
     * getIntent().
     */
    private static final String REQUEST_CODE_ON_START = "zenralio.activity.rating.REQUEST_CODE_ON_START";
    private static final String TELEMETRY = "zenralio.activity.rating.TELEMETRY";
    private static final String SHARE_MESSAGE_SUBJECT_ID = "zenralio.activity.rating.SHARE_MESSAGE_SUBJECT_ID";
    private static final String SHARE_MESSAGE_CONTENT_ID = "zenralio.activity.rating.SHARE_MESSAGE_CONTENT_ID";
    private static final String SHARE_EMAIL_CONTENT_ID = "zenralio.activity.rating.SHARE_EMAIL_CONTENT_ID";

    /**
     * Keys for the saved instance state written in onSaveInstanceStateGuarded and read back in
     * onCreateGuarded.
     */
    private static final String SHARE_ACTION = "FriendReferralActivity.shareAction";
    private static final String REFERRAL_CODE = "FriendReferralActivity.referralCode";

    private static final String REFERRAL_URL = "https://broker.example/referral/";
    private static final String DISCLAIMER_VERSION = "20220523";

    /**
     * Set to null when no installed app handles the matching scheme, which also keeps that channel
     * out of the fragment's action mask.
     */
    private Intent m_smsIntent;
    private Intent m_emailIntent;
    /**
     * Holds a pending share action flag from FriendReferralFragment, or 0 when no action is in
     * flight.
     */
    private int m_shareAction = 0;

    /**
     * Cached only when the REQUEST_CODE_ON_START extra is set; otherwise each share fetches a
     * fresh code.
     */
    private String m_referralCode;

    /**
     * Kept so that onStop can cancel the in-flight request; each new request overwrites it.
     */
    private SsoCallback m_ssoCallback;
    private boolean m_firstStart;
    private boolean m_telemetry;

    /**
     * Clipboard and system share are always offered, while SMS and email are added only when their
     * intents resolved. With only an email app installed, the mask is CLIPBOARD | SHARE | EMAIL =
     * 4 + 8 + 2 = 14.
     */
    @Override
    public final U createFragment() {
        int availableShareAction = FriendReferralFragment.CLIPBOARD | FriendReferralFragment.SHARE;
        if (m_smsIntent != null){
            availableShareAction |= FriendReferralFragment.SMS;
        }
        if (m_emailIntent != null){
            availableShareAction |= FriendReferralFragment.EMAIL;
        }
        return createFriendReferralFragment(availableShareAction);
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    public abstract U createFriendReferralFragment(int availableShareAction);

    @Override
    public boolean supportsTheming() {
        return true;
    }

    /**
     * Returns null once the activity is destroyed or the fragment is missing or detached, so late
     * callbacks can skip UI updates.
     */
    public FriendReferralFragment fragmentSafe() {
        FriendReferralFragment fragment = fragment();
        if (isDestroyed() || fragment == null || fragment.isDetached()){
            return null;
        }
        return fragment;
    }
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {

        m_telemetry = getIntent().getBooleanExtra(FriendReferralActivity.TELEMETRY, false);

        // Both intents are resolved before the superclass call, and createFragment reads these
        // fields to build the action mask.
        m_smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        if (m_smsIntent.resolveActivity(getPackageManager()) == null) {
            m_smsIntent = null;
        }

        m_emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (m_emailIntent.resolveActivity(getPackageManager()) == null) {
            m_emailIntent = null;
        }

        super.onCreateGuarded(savedInstanceState);

        // A restored state means the screen was recreated, so first-start reporting is skipped and
        // any pending action and cached code carry over.
        if (savedInstanceState != null) {
            m_firstStart = false;
            m_shareAction = savedInstanceState.getInt(FriendReferralActivity.SHARE_ACTION);
            m_referralCode = savedInstanceState.getString(FriendReferralActivity.REFERRAL_CODE);
        } else {
            m_firstStart = true;
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();

        // The flag is cleared before reporting, so the analytics event fires once per fresh launch
        // and not on every resume.
        if (m_firstStart) {
            m_firstStart = false;
            final Account account = AllocationDataHolder.getMasterAccount();
            if (account != null && m_telemetry) {
                AppConfig.instance().analytics().reportFriendReferral(DISCLAIMER_VERSION, account.getAccountId());
            } else {
                logger().err("Friend Referral is opened first time, but master account is null or telemetry is disabled.");
            }
        }

    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);

        // Save the share action to restore state after configuration change.
        outState.putInt(FriendReferralActivity.SHARE_ACTION, m_shareAction);
        outState.putString(FriendReferralActivity.REFERRAL_CODE, m_referralCode);
    }

    @Override
    public void onShareClicked(int shareAction) {

        // A second click while a code request or share is still pending is dropped.
        if(m_shareAction != 0){
            return;
        }

        m_shareAction = shareAction;

        //  If referral code is requested at app start then just reuse is instead of the new one.
        if (getIntent().getBooleanExtra(FriendReferralActivity.REQUEST_CODE_ON_START, false)
                && m_referralCode != null) {
            runOnUiThread(() -> executeShare(m_referralCode));
        } else {
            requestReferralCode();
        }
    }

    /**
     * Resetting the action lets the next click start a new request; the fragment then shows the
     * error state.
     */
    private void handleError() {
        m_shareAction = 0;
        FriendReferralFragment fragment = fragmentSafe();
        if (fragment != null) {
            fragment.setProgressStatus(FriendReferralFragment.ProgressIndicator.State.ERROR);
        }
    }

    private void executeShare(final String referralCode){

        logger().log("Referral Code is shared with shareAction = " + m_shareAction, true);

        // MessageFormat fills the first format argument of each message resource with the referral
        // link, while the clipboard receives the bare link.
        final Bundle extras = getIntent().getExtras();
        final String referralLink = REFERRAL_URL + referralCode;
        final String shareBody = MessageFormat.format(
                AndroidResources.getStringWithArgs(
                        extras.getInt(FriendReferralActivity.SHARE_MESSAGE_CONTENT_ID),
                        "${mobileTws}"),
                referralLink);
        final String emailMessage = MessageFormat.format(
                AndroidResources.getStringWithArgs(
                        extras.getInt(FriendReferralActivity.SHARE_EMAIL_CONTENT_ID),
                        "${mobileTws}"),
                referralLink);
        final String shareHeader = AndroidResources.getStringWithArgs(
                extras.getInt(FriendReferralActivity.SHARE_MESSAGE_SUBJECT_ID),
                "${mobileTws}");

        // INITIAL only refreshes the link shown in the fragment and opens no other app.
        switch (m_shareAction) {
            case FriendReferralFragment.SHARE:
                shareContent(shareBody, shareHeader);
                break;
            case FriendReferralFragment.CLIPBOARD:
                copyToClipboard(referralLink);
                break;
            case FriendReferralFragment.SMS:
                composeSMS(shareBody);
                break;
            case FriendReferralFragment.EMAIL:
                composeEmail(emailMessage, shareHeader);
                break;
            case FriendReferralFragment.INITIAL:
                updateReferralLink(referralCode);
                break;
            default:
                logger().err("Refer a Fiend - Unknown share action (" + m_shareAction + ") arrived to execute sharing Referral Code.");
        }
        // The action is cleared after dispatch so the next click is accepted, and the progress
        // indicator is then hidden.
        m_shareAction = 0;

        FriendReferralFragment fragment = fragmentSafe();
        if (fragment != null) {
            fragment.setProgressStatus(FriendReferralFragment.ProgressIndicator.State.NONE);
        }
    }

    @Override
    public void onStart() {
        // In onStop, a pending request is cancelled while m_shareAction is kept. This method then
        // requests again, or runs the pending action if a code is cached.
        super.onStart();
        //  If REQUEST_CODE_ON_START flag is set then the referral code should be requested
        //  at activity start so lets update referral link
        if (getIntent().getBooleanExtra(FriendReferralActivity.REQUEST_CODE_ON_START, false) && m_shareAction == 0) {
            //  if code is already requested then just reuse it
            if (m_referralCode != null) {
                updateReferralLink(m_referralCode);
            } else {
                //  change share action to execute request at the end of the method
                m_shareAction = FriendReferralFragment.INITIAL;
            }
        }

        // Example: if the screen is stopped mid-request for SMS with no cached code, m_shareAction
        // is still 1, so the code is requested again here. With a cached code, the SMS composer
        // opens directly.
        if (m_shareAction != 0) {
            if (m_referralCode == null) {
                requestReferralCode();
            } else {
                executeShare(m_referralCode);
            }
        }
    }

    /**
     * The base fragment ignores the link because updateReferralLinkInUi is empty there; subclasses
     * override it to show the link.
     */
    private void updateReferralLink(String referralCode){
        FriendReferralFragment fragment = fragmentSafe();
        if(fragment!= null) {
            fragment.updateReferralLinkInUi(REFERRAL_URL + referralCode);
            fragment.setProgressStatus(FriendReferralFragment.ProgressIndicator.State.NONE);
        }
    }

    @Override
    public void onStop() {
        // Null until the first request; only the latest request can be cancelled, because each
        // request replaces this field.
        if (m_ssoCallback != null) {
            m_ssoCallback.cancel();
        }
        super.onStop();
    }

    /**
     * The fragment offers SMS only when m_smsIntent resolved, and the message body goes into the
     * "sms_body" extra.
     */
    private void composeSMS(String shareBody) {
        m_smsIntent.putExtra("sms_body", shareBody);
        startActivity(m_smsIntent);
    }

    private void composeEmail(String emailBody, String emailSubject) {
        m_emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        m_emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        startActivity(m_emailIntent);
    }

    private void copyToClipboard(String referralLink){
        BaseUIUtil.copyToClipboard(this, referralLink, AndroidResources.getString(R.string.FRIEND_REFERRAL_SHARE_HEADER));
        Toast.makeText(this, R.string.FRIEND_REFERRAL_SHARE_COPIED, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callers set the launch extras through this helper. The three ints are string resource ids
     * that executeShare reads later, and requestCodeOnStart makes onStart fetch a code and cache
     * it for reuse.
     */
    public static Intent putIntentExtras(Intent intent, boolean telemetry,
                                         int shareMessageSubject, int shareMessageContentId, int shareEmailContentId, boolean requestCodeOnStart){

        intent.putExtra(TELEMETRY, telemetry);
        intent.putExtra(SHARE_MESSAGE_SUBJECT_ID, shareMessageSubject);
        intent.putExtra(SHARE_MESSAGE_CONTENT_ID, shareMessageContentId);
        intent.putExtra(SHARE_EMAIL_CONTENT_ID, shareEmailContentId);
        intent.putExtra(REQUEST_CODE_ON_START, requestCodeOnStart);
        return intent;
    }

    private void requestReferralCode() {

        // Without a launch intent the feature is treated as not allowed, and the error state is
        // shown instead.
        AllocationLaunch allocationLaunch = new AllocationLaunch(this);
        if (allocationLaunch.hasIntent()) {

            FriendReferralFragment fragment = fragmentSafe();
            if (fragment != null) {
                fragment.setProgressStatus(FriendReferralFragment.ProgressIndicator.State.LOADING);
            }

            try {
                // The callback is bound to the allocation's account id, and both outcomes post to
                // the UI thread before touching views or state.
                m_ssoCallback = new SsoCallback(allocationLaunch.getAllocation().getAccountId(), new StringCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        onReferralCodeReceived((String) data);
                    }

                    public void onReferralCodeReceived(final String referralCode) {

                        if (getIntent().getBooleanExtra(FriendReferralActivity.REQUEST_CODE_ON_START, false)) {
                            //  If REQUEST_CODE_ON_START flag is set then the code is requested at activity start so save it.
                            m_referralCode = referralCode;
                        }

                        runOnUiThread(() -> shareReferralCode(referralCode));
                    }

                    @Override
                    public void onResult(String error) {

                        logger().err("Friend Referral Code request failed. Reason = " + error);

                        runOnUiThread(() -> reportReferralError());
                    }

                    public final void shareReferralCode(final String referralCode){
                        executeShare(referralCode);
                    }

                    public final void reportReferralError(){
                        handleError();
                    }
                });

                logger().log("Referral Code is requested with shareAction = " + m_shareAction, true);

                // The SSO parameter request delivers its outcome to m_ssoCallback; a JSONException
                // from building the callback or the request shows the error state.
                RestWebAppSsoParamsMgr.requestParams(this, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, m_ssoCallback);
            } catch (JSONException e) {
                logger().err("Referral Code is requested with shareAction = " + m_shareAction + ", feature is allowed and master is " + allocationLaunch.getAllocation(), e);
                handleError();
            }

        } else {
            logger().err("Referral Code is requested with shareAction = " + m_shareAction + ", but this feature is not allowed and master is " + allocationLaunch.getAllocation());
            handleError();
        }
    }

    /**
     * Uses the system chooser, so the user can pick any app that accepts plain text.
     */
    private void shareContent(String shareMessage, String shareHeader ){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareHeader);
        startActivity(Intent.createChooser(sharingIntent, AndroidResources.getString(R.string.FRIEND_REFERRAL_SHARE_HEADER)));
    }

    @Override
    public void registerFragment(Fragment fragment) {
        super.registerFragment(fragment);
        fragment().setOnFriendReferralFragmentListenerListener(this);
    }
}
