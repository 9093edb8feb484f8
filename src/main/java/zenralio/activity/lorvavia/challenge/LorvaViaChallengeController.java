/*
 * Drives the challenge screen. The constructor picks a LorvaViaChallengeMode from the
 * RequestOptions and adds the challenge fragment. For server-delivered and contact-us modes it
 * opens the PIN prompt at once; PIN_SEAMLESS first shows an approve/deny dialog. The PIN prompt
 * reports back through onFragmentResult with request code 12. There the PIN and the challenge from
 * getChallenge2 go to the IbKeyManager, which answers through onChallengeResult,
 * onStartSeamlessResult or onFinishSeamlessResult. A seamless run goes: approval dialog,
 * startSeamless, PIN prompt, generated passcode, finishSeamless, then the activity closes.
 * challengeState keeps a user-typed challenge across recreation through onSaveState.
 */
package zenralio.activity.lorvavia.challenge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import zenralio.activity.config.LoginOptionsActivity;
import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;
import zenralio.activity.lorvavia.changepin.LorvaViaChangePinActivity;
import zenralio.activity.lorvavia.enableuser.LorvaViaEnableUserActivity;
import zenralio.app.R;
import zenralio.lorvavia.LorvaViaText;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.auth.ADsaManager;
import zenralio.shared.auth.AuthManager;
import zenralio.shared.persistent.PersistentSettings;

import control.AppConfig;

import features.FeatureGate;

import functions.Function4;

import manager.ChallengeHandler;
import manager.IbKeyListener;
import manager.IbKeyManager;

import app.android.ServiceLocator;

import app.request.RequestOptions;

import app.resources.AndroidResources;

import app.bridge.SessionManager;

import state.ChallengeState;

import strings.StringUtils;

import utils.Logger;
import utils.ThresholdCounter;

import values.Amount;

public class LorvaViaChallengeController extends LorvaViaFragmentController implements IbKeyListener, LorvaViaChallengeFragment.OnLorvaViaChallengeFragmentListener, ADsaManager.ADsaListener
{
    /**
     * Computed by defineChallengeMode2 on every construction, including recreation, so it always
     * follows the current params rather than saved state.
     */
    public final LorvaViaChallengeMode challengeMode;
    /**
     * Created fresh on first creation and read back from the saved bundle on recreation. It holds
     * the challenge typed in PIN_AND_CHALLENGE mode, which getChallenge2 returns.
     */
    public final ChallengeState challengeState;
    /**
     * On recreation this is looked up by the tag "ChallengeTag" and can be null; openHelp and
     * onResumeGuarded check for that.
     */
    public LorvaViaChallengeFragment challengeFragment;
    /**
     * Built by the host fragment. It supplies the seamless URL (query), the arrival time
     * (timeout), header and body, and the retry, cached and secure flags.
     */
    public RequestOptions params;

    // Opens the login options after the name plate has been clicked 5 times
    public ThresholdCounter clickCounter = new ThresholdCounter(5, new Runnable() {
        @Override
        public void run()
        {
            // The static helpers reach the host fragment from inside this anonymous Runnable when
            // the counter fires.
            getHostFragmentForClick(LorvaViaChallengeController.this).startActivity(new Intent(getHostFragmentForContext(LorvaViaChallengeController.this).requireContext(), LoginOptionsActivity.class));
        }
    }, 2000L);


    public LorvaViaChallengeController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int stateControllerHostViewId, RequestOptions params)
    {
        super(savedInstanceState, hostFragment, stateControllerHostViewId);
        // Must be assigned before defineChallengeMode2 runs, because that method reads params.
        this.params = params;
        this.challengeMode = defineChallengeMode2();

        // A null bundle means first creation: build new state and add a new fragment. Otherwise
        // both are restored.
        if (null == savedInstanceState) {
            challengeState = new ChallengeState();

            challengeFragment = new LorvaViaChallengeFragment();
            Bundle bundle = LorvaViaChallengeFragment.createBundle(challengeMode, this.params.isCached(), this.params.isSecure());
            challengeFragment.setArguments(bundle);
            FragmentManager fragmentManager = getChildFragmentManager();
            // The tag "ChallengeTag" is what the recreation branch uses to find this fragment
            // again.
            fragmentManager.beginTransaction().add(stateControllerHostViewId, challengeFragment, "ChallengeTag").commit();

            challengeFragment.setOnLorvaViaChallengeFragmentListener(this);

            // PIN and PIN_SEAMLESS are server-delivered, and CONTACT_US_PIN is added explicitly,
            // so all three prompt right away. PIN_AND_CHALLENGE waits for onPasscodeSubmitted.
            if (challengeMode.challengeDeliveredFromServer() || challengeMode == LorvaViaChallengeMode.CONTACT_US_PIN) {
                if (challengeMode != LorvaViaChallengeMode.PIN_SEAMLESS) {
                    showPinChallenge();
                }
                else {
                    // Dialog request code 1 is handled by onDialogButton and onDialogCancel;
                    // approving it starts the seamless flow.
                    showDialog(1, AndroidResources.getString(R.string.LORVAVIA_CHALLENGE_SEAMLESS_APPROVAL_TITLE), AndroidResources.getString(R.string.LORVAVIA_CHALLENGE_SEAMLESS_APPROVAL_MESSAGE), AndroidResources.getString(R.string.APPROVE), AndroidResources.getString(R.string.DENY));
                }
            }
        }
        else {
            // The key matches the one written in onSaveState.
            challengeState = savedInstanceState.getParcelable("LorvaViaChallengeController.challenge");

            challengeFragment = (LorvaViaChallengeFragment) getChildFragmentManager().findFragmentByTag("ChallengeTag");

            if (null != challengeFragment) {
                // A new controller instance exists after recreation, so the surviving fragment
                // must be pointed at it.
                challengeFragment.setOnLorvaViaChallengeFragmentListener(this);
            }
        }
    }


    @Override
    public LorvaViaFragmentController.BackPressedResult onBackPressed2()
    {
        // In PIN mode, a back press the base class leaves unhandled marks the auth as cancelled
        // and is reported as HANDLED_AND_BACK. Other modes keep the base result.
        BackPressedResult backPressedResult = super.onBackPressed2();

        if (!backPressedResult.m_handled && challengeMode == LorvaViaChallengeMode.PIN) {
            AuthManager.setCancelled(true);
            backPressedResult = BackPressedResult.HANDLED_AND_BACK;
        }

        return backPressedResult;
    }


    @Override
    public void onEnterReadOnlyClicked()
    {
        // Only PIN mode closes the activity and starts a read-only login; any other mode only
        // logs.
        if (challengeMode == LorvaViaChallengeMode.PIN) {
            getHostFragment().requireActivity().finish();
            AppConfig.instance().loginManager().readOnlyLogin().start();
            SessionManager.instance().getLoginHandler().onB2fRoClick();
        }
        else {
            Logger.err("LorvaViaChallengeController.onEnterReadOnlyClicked(), but m_challengeMode is not PIN. Something is wrong, because it should not happened.");
        }
    }


    @Override
    public void onStartSeamlessResult(IbKeyManager.SeamlessResult result)
    {
        log.debug("onStartSeamlessResult result=" + result);
        // A null result returns early, so any progress shown by startSeamless stays up.
        if (null == result) {
            return;
        }

        hideProgress();

        boolean ignoreSeamless = result.ignoreSeamless();

        // Three outcomes: ignoreSeamless closes the screen, an error is shown, otherwise the PIN
        // prompt opens for the seamless challenge.
        if (ignoreSeamless) {
            log.warning("onStartSeamlessResult ignoreSeamless=" + ignoreSeamless + "; closing challenge screen");
            getHostFragment().requireActivity().finish();
        }
        else if (result.hasError()) {
            showError(result.getError());
        }
        else {
            showPinChallenge();
        }
    }


    public void openHelp()
    {
        // Clears the passcode shown on the challenge fragment before the help activity opens.
        if (null != challengeFragment) {
            challengeFragment.clearPasscode();
        }
        Fragment fragment = getHostFragment();
        fragment.startActivity(new Intent(fragment.requireContext(), LorvaViaHelpActivity.class));
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, String result)
    {
        // Request code 12 is the PIN prompt opened by showPinChallenge.
        if (requestCode == 12) {
            if (LorvaViaChallengeMode.CONTACT_US_PIN == challengeMode) {
                // CONTACT_US_PIN only stores the PIN in the before-login fields and closes; no
                // passcode is generated.
                recordPasscode(result);
                getHostFragment().requireActivity().finish();
            }
            else {
                if (resultCode >= 0) {
                    // A non-negative resultCode is a back-stack entry id, and flag 1
                    // (POP_BACK_STACK_INCLUSIVE) pops that entry too.
                    getChildFragmentManager().popBackStack(resultCode, 1);
                }
                // showProgress returns false while a progress fragment already exists, so a second
                // submit does not start a second generation.
                if (showProgress()) {
                    // Recreating the manager re-registers this controller as its listener before
                    // generation starts.
                    IbKeyManager lorvaViaManager = getSeamlessManager();
                    String challenge = getChallenge2(lorvaViaManager);

                    if (PersistentSettings.DEBUG_LOG.isEnabled()) {
                        log.debug("LorvaViaChallengeController - Generating passcode. challengeMode=" + challengeMode + "; challengeForAuth=" + challenge);
                    }
                    // The outcome returns through onChallengeResult.
                    lorvaViaManager.generatePasscode(result, challenge);
                }
                else {
                    log.warning("LorvaViaChallengeController - Passcode generation is dropped, because progressFragment exists. Fast clicks?");
                }
            }
        }
        else {
            super.onFragmentResult(requestCode, resultCode, result);
        }
    }


    @Override
    public void onEnableUserClicked()
    {
        challengeFragment.clearPasscode();
        LorvaViaEnableUserActivity.startLorvaViaEnableUserActivity(getHostFragment(), false);
    }


    @Override
    public void onResumeGuarded()
    {
        super.onResumeGuarded();
        if (null != challengeFragment) {
            // The first-user flag is re-read on every resume, so the fragment follows changes made
            // in other screens.
            boolean isUserFirst = ((IbKeyManager) getManager()).isFirstUser();
            challengeFragment.firstUser(isUserFirst);
        }
        // A pending UUID-changed recovery the user has not skipped opens its start screen.
        if (PersistentSettings.lorvaViaRecovery.isPending() && !PersistentSettings.lorvaViaRecovery.isSkipped()) {
            getHostFragment().startActivity(zenralio.activity.lorvavia.enableuser.LorvaViaRecoveryActivity
                    .createIntent(getHostFragment().requireContext(), ibkeydata.LorvaViaAccount.UUID_CHANGED));
        }
    }


    @Override
    public void onSaveState(Bundle bundle)
    {
        super.onSaveState(bundle);
        // Saved under the key the constructor reads on recreation.
        bundle.putParcelable("LorvaViaChallengeController.challenge", challengeState);
    }


    @Override
    public void onChangePinClicked()
    {
        challengeFragment.clearPasscode();
        LorvaViaChangePinActivity.startLorvaViaChangePinActivity(getHostFragment());
    }


    @Override
    public void onStepCompleted(int step)
    {}


    @Override
    public void onAccountReset()
    {
        // Completes the auth with true and no passcode, then closes the screen.
        ADsaManager.completeAuth(true, null, this);
        getHostFragment().requireActivity().finish();
    }


    @Override
    public void registerListener()
    {
        ((IbKeyManager) getManager()).setListener(this);
    }


    @Override
    public void onDialogCancel(int requestCode, DialogInterface dialog)
    {
        // Cancelling the seamless approval dialog (code 1) closes the screen, the same as Deny.
        if (requestCode == 1) {
            getHostFragment().requireActivity().finish();
        }
        else {
            super.onDialogCancel(requestCode, dialog);
        }
    }


    @Override
    public String getTransactionTag()
    {
        return IbKeyManager.TRANSACTION_PREFIX;
    }


    @Override
    public void onDialogButton(int requestCode, DialogInterface dialog, int which)
    {
        if (requestCode == 1) {
            // Approve starts the seamless flow; any other button closes the screen.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startSeamless();
            }
            else {
                getHostFragment().requireActivity().finish();
            }
        }
        else {
            super.onDialogButton(requestCode, dialog, which);
        }
    }


    @Override
    public void onBackRequested(int requestCode)
    {
        LorvaViaHostFragment hostFragment = getHostFragment();
        FragmentActivity activity = hostFragment.requireActivity();

        // The request code is ignored; every back request goes to the activity's own back
        // handling.
        activity.onBackPressed();
    }


    @Override
    public void unregisterListener()
    {
        ((IbKeyManager) getManager()).setListener(null);
    }


    @Override
    public void onPasscodeSubmitted(String passcode)
    {
        // NULL_TEXT marks a valid challenge. Server-delivered and contact-us modes always get it
        // without validation.
        Amount validatedChallenge = validateChallenge(passcode);

        // The fragment always gets the validation result, so it can show an invalid-challenge
        // state.
        challengeFragment.challengeValidity(validatedChallenge);

        // Identity comparison: only the NULL_TEXT instance stores the typed challenge and moves on
        // to the PIN prompt.
        if (validatedChallenge == LorvaViaText.NULL_TEXT) {
            challengeState.setChallenge(passcode);
            showPinChallenge();
        }
    }


    public final void showPinChallenge()
    {
        // Request code 12 routes the entered PIN to onFragmentResult.
        showPinFragment(12, true, R.string.INVALID, R.string.LORVAVIA_CHALLENGE_PIN_TITLE, R.string.SUBMIT, true, null);
    }


    public final Amount validateChallenge(String passcode)
    {
        Amount validatedChallenge;

        // These modes have no user-typed challenge to check, so they return NULL_TEXT.
        if (challengeMode.challengeDeliveredFromServer() || challengeMode == LorvaViaChallengeMode.CONTACT_US_PIN) {
            validatedChallenge = LorvaViaText.NULL_TEXT;
        }
        else {
            validatedChallenge = ((IbKeyManager) getManager()).getChallengeValidator().validate(passcode);
        }
        return validatedChallenge;
    }


    @Override
    public void onNamePlateClick()
    {
        // After five clicks, the counter's Runnable opens the login options screen.
        clickCounter.increment();
        log.debug("Challenge/namePlate is clicked. count = " + clickCounter.getCount());
    }


    @Override
    public IbKeyManager getController()
    {
        // Returns the manager registered under this controller's key, creating it if absent.
        return getControllerManager().getOrCreate(getControllerKey());
    }


    @Override
    public void onChallengeResult(ChallengeHandler.ChallengeResult result)
    {
        log.debug("onChallengeResult challengeMode=" + challengeMode + "; result=" + result);
        // A null result is ignored and the progress stays visible.
        if (null == result) {
            return;
        }

        hideProgress();

        // Login modes are PIN and PIN_SEAMLESS. PIN_SEAMLESS passes the generated passcode to
        // finishSeamless. PIN completes the auth, with the passcode on success or null on error,
        // and closes the screen either way.
        if (challengeMode.doLogin()) {

            if (challengeMode == LorvaViaChallengeMode.PIN_SEAMLESS) {
                if (result.hasError()) {
                    showError(result.getError());
                }
                else {
                    finishSeamless(result.getPasscode());
                }
            }
            else {
                if (result.hasError()) {
                    ADsaManager.completeAuth(false, null, this);
                }
                else {
                    ADsaManager.completeAuth(false, result.getPasscode(), this);
                }
                getHostFragment().requireActivity().finish();
            }
        }
        else {
            // PIN_AND_CHALLENGE is not a login mode, so the generated passcode is shown to the
            // user on the fragment.
            if (result.hasError()) {
                showError(result.getError());
            }
            else {
                challengeFragment.setPasscode(result.getPasscode());
            }
        }
    }

    public final void recordPasscode(String pin)
    {
        // Assumes the navigator's current entry is an ActivityBaseHolder; the PIN goes into its
        // before-login fields.
        ActivityBaseHolder activityBaseHolder = (ActivityBaseHolder) ServiceLocator.getTradingNavigator().getCurrent();
        activityBaseHolder.getBeforeLoginFields().setPin(pin);
    }

    public final void startSeamless()
    {
        log.debug("LorvaViaChallengeController.startSeamless() challengeMode=" + challengeMode);

        // Acts only in PIN_SEAMLESS mode. query holds the seamless URL and timeout holds its
        // arrival time, as set by the host fragment. The result arrives in onStartSeamlessResult.
        if (challengeMode == LorvaViaChallengeMode.PIN_SEAMLESS) {
            String seamlessAuthUrl = params.getQuery();
            long seamlessArrivalTime = params.getTimeout();

            log.debug(" seamlessAuthUrl=" + seamlessAuthUrl + "; seamlessArrivalTime=" + seamlessArrivalTime);

            showProgress();
            IbKeyManager lorvaViaManager = getSeamlessManager();
            lorvaViaManager.startSeamless(seamlessAuthUrl, seamlessArrivalTime);
        }
    }


    public final void finishSeamless(String pin)
    {
        log.debug("finishSeamless");

        showProgress();
        ((IbKeyManager) getManager()).finishSeamless(pin);
    }


    public final String getChallenge2(IbKeyManager lorvaViaManager)
    {
        String challenge;

        // PIN takes the challenge from the params header, and PIN_SEAMLESS takes it from the
        // manager. Any other server-delivered mode yields null. Non-server modes return the
        // challenge saved in challengeState.
        if (challengeMode.challengeDeliveredFromServer()) {
            switch (challengeMode) {
                case PIN:
                    challenge = params.getHeader();
                    break;

                case PIN_SEAMLESS:
                    challenge = lorvaViaManager.getSeamlessChallenge();
                    break;

                default:
                    challenge = null;
                    log.err(getClass().getSimpleName() + "getChallenge() - challengeMode.challengeDeliveredFromServer() is true, but it is unspecified how to get the challenge for current challengeMode = " + challengeMode);
                    break;
            }
        }
        else {
            challenge = challengeState.getChallenge();
        }

        return challenge;
    }


    public final LorvaViaChallengeMode defineChallengeMode2()
    {
        LorvaViaChallengeMode challengeMode;

        // Rules in order: retry gives CONTACT_US_PIN, a non-empty query gives PIN_SEAMLESS, and a
        // non-empty header and body that the manager verifies give PIN. Anything else is
        // PIN_AND_CHALLENGE; for example, a header with an empty body falls back to
        // PIN_AND_CHALLENGE.
        if (params.isRetry()) {
            return LorvaViaChallengeMode.CONTACT_US_PIN;
        }

        challengeMode = LorvaViaChallengeMode.PIN_AND_CHALLENGE;

        String seamlessAuthUrl = params.getQuery();
        log.debug("defineChallengeMode() m_params=" + params + " seamlessAuthUrl=" + seamlessAuthUrl);

        if (StringUtils.isNotEmpty(seamlessAuthUrl)) {
            challengeMode = LorvaViaChallengeMode.PIN_SEAMLESS;
        }
        else {
            if (params.hasHeader()) {
                if (!params.getHeader().isEmpty()) {
                    String header = params.getHeader();
                    String body = params.getBody();

                    if (StringUtils.isNotEmpty(header) && StringUtils.isNotEmpty(body) && ((IbKeyManager) getManager()).verifyChallenge(header, body)) {
                        challengeMode = LorvaViaChallengeMode.PIN;
                    }
                }
            }
        }

        log.debug("challengeMode=" + challengeMode);
        return challengeMode;
    }


    public final IbKeyManager getSeamlessManager()
    {
        // The callback attaches this controller as listener on the recreated manager and returns
        // true.
        IbKeyManager lorvaViaManager = (IbKeyManager) recreateManager((IbKeyManager) getManager(), new Function4<IbKeyManager, Object>()
        {
            @Override
            public Boolean apply(IbKeyManager lorvaViaManager)
            {
                lorvaViaManager.setListener(LorvaViaChallengeController.this);
                return true;
            }
        });

        // Stored so that later getManager calls, such as in finishSeamless, see the recreated
        // instance.
        setManager(lorvaViaManager);

        return lorvaViaManager;
    }


    /**
     * Static accessor used by the clickCounter Runnable.
     */
    public static LorvaViaHostFragment getHostFragmentForContext(LorvaViaChallengeController c) {
        return c.getHostFragment();
    }

    public static LorvaViaHostFragment getHostFragmentForClick(LorvaViaChallengeController c) {
        return c.getHostFragment();
    }


    @Override
    public void onAuthCodeSubmit(String authCode)
    {
        // Forwards the code to the session's login handler.
        SessionManager.instance().getLoginHandler().submitAuthCode(authCode);
    }

    @Override
    public void onFinishSeamlessResult(FeatureGate.SeamlessFinishResult result)
    {
        log.debug("onFinishSeamlessResult result=" + result);
        if (null == result) {
            return;
        }

        hideProgress();

        // On error the screen stays open with the error; on success it closes.
        if (result.hasError()) {
            showError(result.getError());
        }
        else {
            getHostFragment().requireActivity().finish();
        }
    }

    @Override
    public void onChangeDevice() {
        // Delegates the device change to the app config.
        AppConfig.instance().changeDevice();
    }

}
