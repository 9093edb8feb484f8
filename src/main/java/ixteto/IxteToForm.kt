/*
 * Login screen logic for simulated trading. Construction sets up the banner watermark, the
 * startup-mode hints and the buttons. It then looks up the two input layouts, checks the username
 * on every edit, and may hide reset password. Submission checks the username unless startup data
 * drives the login. Startup errors are shown on the username or password layout, and login clicks
 * are tracked before being handed to the host.
 */
package ixteto

import android.text.Editable
import android.text.Html
import android.view.View
import android.widget.TextView

import session.LoginRequestCallback as LoginCallback

import zenralio.app.R
import zenralio.shared.activity.login.BaseLoginActLogic
import zenralio.shared.activity.login.LoginProvider
import zenralio.shared.app.AppStartupParamsMgr
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.ui.SimpleTextWatcher
import zenralio.shared.util.BaseUIUtil

import com.google.android.material.textfield.TextInputLayout

import control.LoginTelemetryManager
import control.ServerError

import app.resources.AndroidResources

import common.BaseError
import strings.StringUtils

open class IxteToForm(provider: LoginProvider) :
    BaseLoginActLogic(provider, R.string.IMPACT_SIMULATED_LOGIN, R.color.btn_negative_impactbase) {

    var usernameLayout: TextInputLayout? = null
    var passwordLayout: TextInputLayout? = null

    /**
     * The refresh calls run before the layouts are looked up, so they must not rely on
     * usernameLayout or passwordLayout.
     */
    init {
        refreshModeChooser()
        customizeLoginHints()
        refreshButtons()

        // These may be null, so every later use goes through ?. and fails quietly when a layout is
        // missing.
        usernameLayout = provider.findViewById<TextInputLayout>(R.id.edit_username_input_layout)
        passwordLayout = provider.findViewById<TextInputLayout>(R.id.edit_password_input_layout)

        // Runs on every edit. When isInvalidEmail returns true the error is cleared; otherwise
        // INVALID_ENTRY is shown.
        usernameField.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (isInvalidEmail(s)) {
                    usernameLayout?.error = null
                } else {
                    usernameLayout?.error = AndroidResources.getString(R.string.INVALID_ENTRY)
                }
            }
        })

        if (AppStartupParamsMgr.getInstance().isResetPasswordHidden()) {
            resetPasswordView.visibility = View.GONE
        }
    }

    /**
     * Final, so a subclass override cannot run while the init block calls this during
     * construction.
     */
    final override fun refreshModeChooser() {
        super.refreshModeChooser()

        val watermak = bannerView.findViewById<TextView>(R.id.watermark_text)
        watermak.setText(R.string.SIMULATED_TRADING_WATERMARK)
        watermak.visibility = View.VISIBLE
    }


    override fun submitCredentials(aCallback: LoginCallback, aPersist: Boolean) {
        val startupData = aCallback.getStartupData()
        // Startup data that is null or empty means a manual login. With non-empty startup data the
        // username field is neither read nor checked.
        val isStartupLogin = startupData != null && (startupData.isNotEmpty())

        var user: CharSequence? = null

        if (!isStartupLogin) {
            val s = usernameField.text
            user = s.trim()
        }

        // The !! cannot fail: the || short-circuits for startup logins, and in every other case
        // user was set from the field above.
        if (isStartupLogin || isInvalidEmail(user!!)) {
            super.submitCredentials(aCallback, aPersist)
        } else {
            // The base submission is skipped, so no credentials are sent.
            aCallback.onValidationFailed()
        }

    }

    /**
     * Acts only on login failures, and other errors are ignored. It recomputes paperTradingAllowed
     * and saves mode chooser preference 1.
     */
    fun onLoginError(aError: BaseError) {
        if (ServerError.isLoginFailure(aError)) {
            paperTradingAllowed = shouldShowModeChooser()
            PersistentSettings.instance.setModeChooserPreference(1)
        }
    }


    /**
     * Does nothing unless a startup mode exists and asks for a custom screen. Each hint view is
     * shown only when its text is non-empty, and a hint view that is missing is skipped.
     */
    fun customizeLoginHints() {
        val startupMode = AppStartupParamsMgr.getStartupMode()
        if (startupMode != null && startupMode.customizeLoginScreen()) {
            val host = host
            var hint: TextView? = host.findViewById<TextView>(R.id.login_hint)
            if (hint != null) {
                val text = startupMode.loginHint()
                BaseUIUtil.setVisibleOrGone(hint, StringUtils.isNotEmpty(text))
                hint.setText(text)
            }

            hint = host.findViewById<TextView>(R.id.login_hint2)
            if (hint != null) {
                val text = startupMode.loginHint2()
                BaseUIUtil.setVisibleOrGone(hint, StringUtils.isNotEmpty(text))
                hint.setText(text)
            }

            BaseUIUtil.setVisibleOrGone(host.findViewById<View>(R.id.login_label), startupMode.showLoginLabel())
            BaseUIUtil.setVisibleOrGone(host.findViewById<View>(R.id.login_description), startupMode.showLoginDescription())
        }
    }

    /**
     * The message goes to the username layout when the startup mode marks the error as
     * username-related, and to the password layout otherwise. It is rendered from HTML. The
     * cleanup callback runs even if no layout was found.
     */
    fun showStartupError(
        aCleanUpCallback: Runnable?,
        aError: BaseError?,
        performedStartup: AppStartupParamsMgr.StartupMode
    ) {

        val inputLayout: TextInputLayout?
        if (performedStartup.userNameRelatedError(aError)) {
            inputLayout = usernameLayout
        } else {
            inputLayout = passwordLayout
        }
        inputLayout?.error = Html.fromHtml(performedStartup.loginErrorMsg(aError))

        if (aCleanUpCallback != null) {
            aCleanUpCallback.run()
        }
    }


    /**
     * Telemetry is recorded before control passes to the host with a null argument.
     */
    override fun onLoginClick(loginButton: View) {
        LoginTelemetryManager.getInstance2().trackLoginClick()
        host.onPaidLoginClick(null)
    }
}
