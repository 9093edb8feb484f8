/*
 * Keeps login security state and drives the flow for a bad SSL certificate. The volatile
 * authProcessor, the sslEnabled and sslAllowed flags and the demo mail confirmation list are
 * exposed through the LoginStateListener methods. initDialogs must run before showProblem, because
 * both dialogs are created there. The three-button ProblemDialog can open CertificateDialog, whose
 * accept action reopens the problem dialog. Confirming the problem dialog trusts the certificate
 * in CertificateStore, logs out, and then either repeats the redirect or logs in again.
 */
package zenralio.shared.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.login.LoginStateListener;
import zenralio.shared.auth.ADsaManager;
import zenralio.shared.persistent.PersistentSettings;

import com.connection.auth2.AuthProcessor;
import com.connection.auth2.AuthResponse;
import com.connection.auth2.MobileAuthParams;
import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;

import control.LogoffReason;

import app.resources.AndroidResources;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.android.AppSession;
import app.android.ServiceLocator;

import r7.ButtonDialogView;
import r7.DialogView;

import utils.ErrorInfo;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import strings.StringUtils;

public class SslCertificateController implements LoginStateListener {

    /**
     * A copy-on-write list, so addConfirmation can remove an entry while iterating and other
     * threads read a consistent snapshot.
     */
    public final List confirmations = new CopyOnWriteArrayList();
    public volatile AuthProcessor authProcessor;
    public boolean sslAllowed;
    public boolean sslEnabled;
    public final ActivityBaseHolder activity;
    public CertificateDialog certificateDialog;
    public ProblemDialog problemDialog;
    public final AppHostContext callbacks;

    public SslCertificateController(ActivityBaseHolder activity, AppHostContext callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        // Starts from the persisted setting; setSslEnabled changes only this in-memory field.
        sslEnabled = PersistentSettings.settings.getSslEnabled();

    }

    @Override
    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    @Override
    public AuthProcessor authProcessor() {
        return authProcessor;
    }

    @Override
    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public boolean isSslAllowed() {
        return sslAllowed;
    }

    public boolean needsAuth() {
        // Reads the volatile field once, so the null check and isCompleted use the same processor
        // even if another thread replaces it.
        AuthProcessor local = authProcessor;
        // Auth is needed when no processor exists or the current one has completed.
        return local == null || local.isCompleted();
    }

    public void setAuthProcessor(AuthProcessor authProcessor) {
        this.authProcessor = authProcessor;
    }

    public final class CertificateDialog extends ActivityBaseHolder.BaseDialog {

        public Runnable onAccept;
        public X509Certificate certificate;

        public CertificateDialog() {
            getActivity(SslCertificateController.this).super(StringIds.sslCertificateButton, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public DialogView createView(Activity activity, String caption, int btn1, int btn2, int btn3, Runnable onBtn1, Runnable onBtn2, Runnable onBtn3) {
            // Builds the view from the certificate stored by showCertificate, so that certificate
            // must be set before show.
            return new HierarchyDisplayView(activity, btn1, btn2, onBtn1, onBtn2, certificate);
        }

        public void showCertificate(X509Certificate certificate, Runnable onAccept) {
            this.certificate = certificate;
            this.onAccept = onAccept;
            show("");
        }

        @Override
        public void onConfirm() {
            // onAccept comes from showCertificate; when opened from ProblemDialog it reopens the
            // problem dialog rather than trusting the certificate.
            onAccept.run();
        }

        @Override
        public void onCancel() {
            utils.Logger.info("User canceled SslCertificate dialog");
        }
    }

    public void initDialogs() {

        // ProblemDialog reaches certificateDialog through this field, so both dialogs are created
        // together here.
        problemDialog = new ProblemDialog();
        certificateDialog = new CertificateDialog();
    }

    public ProblemDialog getProblemDialog() {
        return problemDialog;
    }

    public void updateAuthState(AuthResponse.Result response) {

        String cookie = getConnection().getSessionToken();
        boolean haveCookie = StringUtils.isNotEmpty(cookie);
        // The auth result is stored only when the session token is non-empty.
        if (haveCookie) {
            ADsaManager.storeAuthResult(response);
        }

        AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();
        // SSL is allowed only with a token, a response that is both successful and complete, and a
        // startup mode that is absent or does not require rw mode.
        sslAllowed = StringUtils.isNotEmpty(cookie) &&
                response.isSuccess() && response.isComplete() && (startupMode == null || !startupMode.rwModeRequire());
    }

    public void resetAuth(MobileAuthParams params) {
        // Dropping the processor makes needsAuth return true. The stored auth results and the auth
        // state of window state and account data are then cleared.
        setAuthProcessor(null);
        ADsaManager.clear();
        getConnection().getWindowState().resetAuth(params);
        getConnection().getAccountData().resetAuth(params);
    }

    public static ActivityBaseHolder getActivity(SslCertificateController controller) {
        return controller.activity;
    }

    public static CertificateDialog getCertificateDialog(SslCertificateController controller) {
        return controller.certificateDialog;
    }

    public static void confirmCertificate(SslCertificateController controller, String o, String host, X509Certificate cert) {

        controller.acceptCertificate(o, host, cert);
    }

    public final void acceptCertificate(String title, String host, X509Certificate cert) {

        utils.Logger.info("User confirmed BadSslCertificate in " + title + " dialog for host=" + host);

        // The certificate is trusted for this host before the logout and reconnection below.
        CertificateStore.trustCertificate(host, cert);

        AppSession connection = getConnection();
        ConnectionParams params = connection.getActiveConnection().getParams();

        utils.Logger.info("ConnectionParams=" + params);

        // Redirect state is read from the active connection's params before logout runs.
        boolean isRedirected = params.isRedirect();

        LogoutManager.logout(LogoffReason.SSL_SWITCH);

        // A redirected session repeats the redirect by setting its target as the user id;
        // otherwise a RELOGIN auth result goes through the host's auth handler.
        if (isRedirected) {
            String redirectTo = params.getRedirectTarget();
            utils.Logger.info("repeat redirect to =" + redirectTo);
            connection.setUserId(redirectTo);
        } else {
            utils.Logger.info("relogin");
            connection.onAuthResult(callbacks.getAuthStateHandler(), ConnectionType.RELOGIN);
        }
    }

    public static AppSession getConnection() {
        return ServiceLocator.getTradingNavigator();
    }

    public UserDemoMailConfirmation.State getStateFor(String login) {

        // Scans the whole list and keeps the state of the last matching entry, or UNKNOWN when
        // none matches.
        UserDemoMailConfirmation.State result = UserDemoMailConfirmation.State.UNKNOWN;

        for (Object confirmation : confirmations) {
            UserDemoMailConfirmation userConfirm = (UserDemoMailConfirmation) confirmation;
            if (userConfirm.matches(login)) {
                result = userConfirm.getState();
            }
        }
        return result;
    }

    public void addConfirmation(UserDemoMailConfirmation confirmation) {

        // Removes the first entry that isSameAs the new one and then appends, so a replacement
        // moves to the end of the list.
        for (Object iterConf : confirmations) {
            UserDemoMailConfirmation listConfirmation = (UserDemoMailConfirmation) iterConf;
            if (listConfirmation.isSameAs(confirmation)) {
                confirmations.remove(listConfirmation);
                break;
            }
        }
        confirmations.add(confirmation);
    }

    public final class ProblemDialog extends ActivityBaseHolder.BaseDialog {

        public ErrorInfo dialog;
        public String host;
        public X509Certificate certificate;

        public ProblemDialog() {
            getActivity(SslCertificateController.this).super(StringIds.sslProblemFirstButton, StringIds.sslProblemSecondButton, StringIds.sslProblemThirdButton);
        }

        @Override
        public DialogView createView(Activity activity, String host, int btn1, int btn2, int btn3, Runnable onBtn1, Runnable onBtn2, Runnable onBtn3) {

            // createView ignores its host argument and shows the ErrorInfo stored by showProblem.
            // The buttons are wired in bindInfo, not setButtons, and isCancelable returns false.
            return new ButtonDialogView(activity, -1, dialog) {

                @Override
                public void setButtons(int btn1, int btn2, int btn3, Runnable onBtn1, Runnable onBtn2, Runnable onBtn3) {

                }

                @Override
                public void showAt(Activity activity, int buttonId, Runnable uiThread, Runnable runnable) {

                }

                @Override
                public int getLayoutId() {
                    return LayoutIds.threeButtonDialog;
                }

                @Override
                public boolean isCancelable() {
                    return false;
                }

                @Override
                public void bindInfo(ErrorInfo info) {

                    super.bindInfo(info);

                    // tune buttons
                    Button b = (Button) getRootView().findViewById(ViewIds.firstButton);
                    // Each of the three buttons runs its callback when one was supplied, then
                    // dismisses the dialog.
                    b.setText(btn1);
                    b.setVisibility(View.VISIBLE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (onBtn1 != null)
                                onBtn1.run();

                            dismiss();
                        }
                    });

                    b = (Button) getRootView().findViewById(ViewIds.secondButton);
                    b.setText(btn2);
                    b.setVisibility(View.VISIBLE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            if (onBtn2 != null)
                                onBtn2.run();

                            dismiss();
                        }
                    });

                    b = (Button) getRootView().findViewById(ViewIds.thirdButton);
                    b.setText(btn3);
                    b.setVisibility(View.VISIBLE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            if (onBtn3 != null)
                                onBtn3.run();

                            dismiss();
                        }
                    });

                    getDialog(ProblemDialog.this).setDismissible(true);
                }
            };
        }

        @Override
        public void onConfirm() {

            // Confirming trusts the stored certificate for the stored host and reconnects through
            // acceptCertificate.
            SslCertificateController.confirmCertificate(SslCertificateController.this, "SslCertificateProblem", host, certificate);
        }

        @Override
        public void onCancel() {

            utils.Logger.info("User canceled SslCertificateProblem dialog");
        }

        @Override
        public void onViewCertificate() {

            utils.Logger.info("open SslCertificate dialog");

            CertificateDialog dialog = getCertificateDialog(SslCertificateController.this);
            // Accepting the certificate view reopens this dialog, rebuilt from the same ErrorInfo,
            // so the user is back at the three choices.
            dialog.showCertificate(certificate, new Runnable() {
                @Override
                public void run() {
                    ProblemDialog.this.show(ProblemDialog.getDialog(ProblemDialog.this).build());
                }
            });
        }

        public void showProblem(String host, X509Certificate certificate, String errorMessage) {

            // host and certificate are stored before show, so the button callbacks act on this
            // problem.
            this.certificate = certificate;
            this.host = host;

            // ErrorInfo gets the message formatted with the host, plus errorMessage.
            dialog = new ErrorInfo(AndroidResources.formatString(StringIds.sslCertificateProblemMessage, host), errorMessage);
            show(dialog.build());
        }

        public static ErrorInfo getDialog(ProblemDialog problemDialog) {
            return problemDialog.dialog;
        }
    }
}
