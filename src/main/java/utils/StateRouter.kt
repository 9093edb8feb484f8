/*
 * Calls exactly one of four abstract callbacks, chosen from the login, eligibility and
 * verification state. Eligibility is checked before verification, so an ineligible logged-in user
 * reaches onEligibilityCheckFailed even when verified.
 */
package utils

import zenralio.shared.app.AppContext
import control.AppConfig

abstract class StateRouter {
    abstract fun onVerified()

    abstract fun onLoggedOut()

    abstract fun onNotVerified()

    abstract fun onEligibilityCheckFailed()

    fun dispatch() {
        if (AppContext.instance().isLoggedIn()) {
            val appConfig = AppConfig.instance()

            if (!appConfig.eligibilityStatus().isEligible()) {
                onEligibilityCheckFailed()
            } else {
                val verification = appConfig.verificationStatus()
                if (verification.isVerified()) {
                    onVerified()
                } else {
                    onNotVerified()
                }
            }
        } else {
            onLoggedOut()
        }
    }
}
