package zenralio.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.android.ServiceLocator;
import app.bridge.SessionManager;
import auth.session.AuthDialogController;

import common.BaseError;

import dialogs.DialogCallback;

import ixteto.IxteToForm;

import login.LoginMode;

import session.LoginRequestCallback;

import utils.Logger;

import zenralio.app.R;
import zenralio.shared.activity.login.BaseLoginActLogic;
import zenralio.shared.activity.login.LoginProvider;
import zenralio.shared.auth.token.PinAuthDialogFragment;
import zenralio.shared.ui.tooltip.Tooltip;

/**
 * The login screen (the router's login activity): user name, password, the live/paper choice and
 * the login button, on the IxteToForm login form. A stored session or start-up token logs in by
 * itself (BaseLoginActLogic.autoLogin). A successful login is reported to the app through
 * ServiceLocator.onLoginResult, which opens the main screen; a failed one shows the server's
 * error under the password. When the server asks for the second factor, the PIN dialog takes the
 * code from the user's device. A TLS login to a server whose certificate is not trusted asks the
 * user first (SslCertificateController's certificate prompts).
 */
public class LoginActivity extends AppCompatActivity implements LoginProvider, DialogCallback {

    public static final String EXTRA_FULL_ACCESS_RELOGIN = "zenralio.app.auto.approval.relogin";
    /** Why the login form is back (a stored-token login the server refused). */
    public static final String EXTRA_ERROR = "zenralio.app.login.error";

    public IxteToForm form;
    public TextView errorView;
    public View progressView;
    public SwitchCompat paperSwitch;
    public boolean loginRunning;
    /** The screen's dialog states (the certificate prompts). */
    public zenralio.shared.activity.base.ActivityBaseHolder dialogs;
    public zenralio.shared.app.SslCertificateController sslController;
    /** A TLS connection of the login to a server whose certificate is not trusted asks the user. */
    public final zenralio.shared.app.CertificateStore.Listener certificatePrompt = (host, certificate, problem) ->
            runOnUiThread(() -> sslController.getProblemDialog().showProblem(host, certificate, problem));

    public final SessionManager.StateListener secondFactorListener = new SessionManager.StateListener() {
        @Override public void onLoggedIn(LoginMode mode) { }
        @Override public void onLoginFailed(BaseError error) { }
        @Override public void onDisconnected() { }
        @Override public void onLoggedOut() { }

        @Override
        public void onSecondFactorRequired(String deviceKind) {
            if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                String challenge = SessionManager.instance().getLoginHandler().getChallenge();
                if (login.LoginTags.SECOND_FACTOR_AUTHENTICATOR.equals(deviceKind) && challenge != null) {
                    // the app's own device authenticator answers the challenge
                    startActivity(zenralio.activity.lorvavia.challenge.LorvaViaChallengeActivity.createIntent(LoginActivity.this,
                            challenge, SessionManager.instance().getLoginHandler().getVerifier(), true, false));
                    return;
                }
                new AuthDialogController(getSupportFragmentManager(), LoginActivity.this).showPinDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.setContext(this);
        SessionManager.start();
        setContentView(R.layout.login_activity);
        errorView = findViewById(R.id.loginError);
        progressView = findViewById(R.id.loginProgress);
        paperSwitch = findViewById(R.id.paperTradingSwitch);

        form = new IxteToForm(this);
        form.setSavedState(savedInstanceState);
        paperSwitch.setChecked(form.isModeChooserEnabled());
        paperSwitch.setOnCheckedChangeListener((button, checked) -> form.setModeChooserEnabled(checked));
        form.onAttached();
        showError(getIntent().getStringExtra(EXTRA_ERROR));
        SessionManager.instance().addStateListener(secondFactorListener);
        dialogs = new zenralio.shared.activity.base.ActivityBaseHolder(this);
        dialogs.bind(this);
        sslController = new zenralio.shared.app.SslCertificateController(dialogs, ServiceLocator.getTradingNavigator().appHostContext());
        sslController.initDialogs();
        zenralio.shared.app.CertificateStore.setListener(certificatePrompt);

        // a full-access relogin is the user's to answer, not the stored token's
        BaseLoginActLogic.autoLogin(savedInstanceState, !isFullAccessLogin(), getIntent(), started -> {
            if (Boolean.TRUE.equals(started)) {
                Logger.info("LoginActivity: auto login started");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (form != null) {
            form.onDetached();
        }
        SessionManager.instance().removeStateListener(secondFactorListener);
        if (zenralio.shared.app.CertificateStore.listener == certificatePrompt) {
            zenralio.shared.app.CertificateStore.setListener(null);
        }
        dialogs.unbind();
        super.onDestroy();
    }

    /** The login button: submits the entered user name and password. */
    @Override
    public void onPaidLoginClick(View view) {
        if (loginRunning) {
            return;
        }
        showError(null);
        LoginRequestCallback callback = new LoginRequestCallback() {
            @Override
            public void onSuccess(LoginMode mode) {
                setRunning(false);
                ServiceLocator.onLoginResult(mode);
                finish();
            }

            @Override
            public void onFailure() {
                setRunning(false);
            }

            @Override
            public void onError(BaseError error) {
                setRunning(false);
                form.onLoginError(error);
                showError(error != null ? error.getMessage() : null);
            }
        };
        callback.setReadOnly(false);
        setRunning(true);
        form.submitCredentials(callback, false);
    }

    public void setRunning(boolean running) {
        loginRunning = running;
        progressView.setVisibility(running ? View.VISIBLE : View.GONE);
        form.loginButton.setEnabled(!running);
    }

    public void showError(String message) {
        boolean show = message != null && !message.isEmpty();
        errorView.setText(show ? message : "");
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (form.getPasswordLayout() != null) {
            form.getPasswordLayout().setError(show ? message : null);
        }
    }

    // ---------------------------------------------------------------- second factor (DialogCallback)

    @Override
    public long callUid() {
        return hashCode();
    }

    /** The code from the user's device, typed into the PIN dialog. */
    @Override
    public void onPinEntered(String pin) {
        SessionManager.instance().getLoginHandler().submitAuthCode(pin);
    }

    @Override
    public void onAuthenticated() {
    }

    /** Without the code the login is given up. */
    @Override
    public void onAuthCancelled() {
        SessionManager.instance().logout();
        setRunning(false);
    }

    // ---------------------------------------------------------------- LoginHost

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public boolean isFullAccessLogin() {
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_FULL_ACCESS_RELOGIN, false);
    }

    @Override
    public void showTooltip(Tooltip tooltip, View anchor) {
        if (tooltip != null && anchor != null) {
            Tooltip.show((android.view.ViewGroup) anchor.getRootView(), tooltip, anchor);
        }
    }
}
