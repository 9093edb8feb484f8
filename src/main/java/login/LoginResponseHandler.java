/*
 * Turns a login reply, an ApiError holding fields, into LoginView callbacks. onLoginResponse first
 * calls view.onDisconnect, then tests fields in order. When p is set, the view gets onLoginInfo
 * with a LoginResponseInfo backed by the reply. When q is set, it gets onLoginFailure with the r
 * text. Otherwise a non-empty s value goes to onLoginDontResetPage, and a j7 error code is mapped
 * through ServerError to onAccountUpdate or a dropped connection, with a LoginErrorReason built
 * from r as the fallback.
 */
package login;

import account.AllocationDataHolder;

import control.AppConfig;
import control.LoginErrorReason;
import control.LoginTelemetryManager;
import control.ServerError;

import app.android.ServiceLocator;

import json.handler.ResponseSink;

import messages.ApiError;

import app.brarovia.FieldTags;

import utils.Logger;

import strings.StringUtils;

public class LoginResponseHandler implements ResponseSink {

    /**
     * Receives every callback; fixed at construction.
     */
    public final LoginView view;

    public LoginResponseHandler(LoginView view) {
        this.view = view;
    }

    @Override
    public void onLoginResponse(ApiError response) {
        // Runs for every reply, before any field is examined.
        view.onDisconnect();

        // Tested before q, so a reply with both p and q set takes the onLoginInfo path.
        if (FieldTags.p.k(response.fields())) {
            // Each getter reads its field from response.fields() on every call rather than keeping a
            // copy. getAllocationData() builds a new AllocationDataHolder on every call.
            view.onLoginInfo(new LoginResponseInfo() {
                @Override
                public String getAccounts() {
                    return FieldTags.R.l(response.fields());
                }

                @Override
                public String B() {
                    return FieldTags.o.i(response.fields());
                }

                @Override
                public String getUserName() {
                    return FieldTags.I4.l(response.fields());
                }

                @Override
                public String getServerVersion() {
                    return FieldTags.m.i(response.fields());
                }

                @Override
                public boolean isPaper() {
                    // Boolean getters read their tags through k, the same accessor used to test p
                    // and q.
                    return FieldTags.t6.k(response.fields());
                }

                @Override
                public String getDisplayName() {
                    return FieldTags.O.l(response.fields());
                }

                @Override
                public String getSessionId() {
                    return FieldTags.E.i(response.fields());
                }

                @Override
                public String getTokenExpiry() {
                    return FieldTags.H.l(response.fields());
                }

                @Override
                public String getBaseCurrency() {
                    return FieldTags.n6.l(response.fields());
                }

                @Override
                public String getServerTime() {
                    return FieldTags.Ga.l(response.fields());
                }

                @Override
                public boolean isReadOnly() {
                    return FieldTags.W.k(response.fields());
                }

                @Override
                public String f() {
                    return FieldTags.M4.l(response.fields());
                }

                @Override
                public int g() {
                    return FieldTags.T.l(response.fields());
                }

                @Override
                public int h() {
                    return FieldTags.G4.l(response.fields());
                }

                @Override
                public Integer i() {
                    return FieldTags.A.i(response.fields());
                }

                @Override
                public String j() {
                    return FieldTags.X.l(response.fields());
                }

                @Override
                public AllocationDataHolder getAllocationData() {
                    return new AllocationDataHolder(response);
                }

                @Override
                public String l() {
                    return FieldTags.M.l(response.fields());
                }

                @Override
                public String m() {
                    return FieldTags.L4.l(response.fields());
                }

                @Override
                public int n() {
                    return FieldTags.U.l(response.fields());
                }

                @Override
                public String getVerifiedFlag() {
                    return FieldTags.L.l(response.fields());
                }

                @Override
                public String getEligibleFlag() {
                    return FieldTags.db.l(response.fields());
                }

                @Override
                public String q() {
                    return FieldTags.p6.l(response.fields());
                }

                @Override
                public int r() {
                    return FieldTags.H4.l(response.fields());
                }

                @Override
                public String s() {
                    return FieldTags.h7.l(response.fields());
                }

                @Override
                public String t() {
                    return FieldTags.o6.l(response.fields());
                }

                @Override
                public String u() {
                    return FieldTags.m6.l(response.fields());
                }

                @Override
                public String v() {
                    return FieldTags.K4.l(response.fields());
                }

                @Override
                public String w() {
                    return FieldTags.Y.i(response.fields());
                }

                @Override
                public String x() {
                    return FieldTags.Q.l(response.fields());
                }

                @Override
                public int y() {
                    return FieldTags.s1.l(response.fields());
                }

                @Override
                public String z() {
                    return FieldTags.J2.l(response.fields());
                }
            });
        } else if (FieldTags.q.k(response.fields())) {
            // No error-code lookup on this path; the r text alone goes to onLoginFailure.
            String message = FieldTags.r.l(response.fields());
            view.onLoginFailure(message);
        } else {
            // When the s field passes StringUtils.isNotEmptyText, the view is told to keep its page and no
            // error is reported.
            String dontResetPage = FieldTags.s.i(response.fields());
            // Checked before any error code, so a reply with both s text and a j7 code never
            // reports an error.
            if (StringUtils.isNotEmptyText(dontResetPage)) {
                view.onLoginDontResetPage(dontResetPage);
            } else if (!FieldTags.p.k(response.fields())) {
                // Q4 text, when non-empty, becomes the detail of a recognized ServerError.
                String failText = FieldTags.Q4.i(response.fields());
                Integer errorCode = FieldTags.j7.i(response.fields());
                // Without a j7 code the table lookup is skipped and the generic failure below
                // runs.
                if (errorCode != null) {
                    // look up error tables
                    ServerError error = ServerError.fromCode(errorCode);
                    if (error != null && StringUtils.isNotEmptyText(failText)) {
                        // Its result replaces error, so the Q4 text travels with what is reported.
                        error = ServerError.copyWithDetail(error, failText);
                    }

                    if (error != null) {
                        // Dismissible errors also get the o4 help URL and the r detail before
                        // being reported.
                        if (error.isDismissible()) {
                            error.withHelpUrl(FieldTags.o4.i(response.fields())).withDetail(FieldTags.r.i(response.fields()));
                        }
                        // For the out-of-resources code the view gets no error. The connection is
                        // dropped through the trading navigator, the disconnect cause "out of
                        // resources" is recorded, and a telemetry failure is posted, in that
                        // order.
                        if (ServerError.OUT_OF_RESOURCES.getCode() == errorCode.intValue()) {
                            Logger.logNotable("Dropping connection due to Out Of Resources (200) error.");
                            ServiceLocator.getTradingNavigator().dropConnection();
                            AppConfig.getConfig().setDisconnectCause("out of resources", true);
                            LoginTelemetryManager.getInstance2().postFailureMessage("out_of_resources");
                        } else {
                            // Every other recognized code reaches the view through
                            // onAccountUpdate.
                            view.onAccountUpdate(error);
                        }
                    } else {
                        // An unrecognized code is logged with the whole reply, then errorCode is
                        // reset so the generic failure below reports it.
                        Logger.logNotable("can't recognize failure response [" + response + "]");
                        errorCode = null; // fall back to the generic failure below
                    }
                }

                // Reached with no j7 code or an unrecognized one; errorCode is always null in this
                // log line, and the view gets a LoginErrorReason built from the r text.
                if (errorCode == null) {
                    failText = FieldTags.r.l(response.fields());
                    Logger.logErrorLine("login fail: errorCode=" + errorCode + "; failText=" + failText);
                    view.onAccountUpdate(new LoginErrorReason(failText));
                }
            } else {
                Logger.logNotable("can't recognize response [" + response + "]");
            }
        }
    }

}
