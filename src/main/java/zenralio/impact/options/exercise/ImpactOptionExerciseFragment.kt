/*
 * Sets up the options exercise screen. After base creation it links every toolbar view found under
 * "FAQ" to the "options_exercise" FAQ entry. It also supplies its own subscription subclass, which
 * replaces the base survival level with UNSUBSCRIBE_ON_DISCONNECT.
 */
package zenralio.impact.options.exercise

import android.os.Bundle
import zenralio.activity.exercise.OptionExerciseFragment
import zenralio.activity.exercise.OptionExerciseSubscription
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.FaqLinkUtils
import zenralio.shared.web.WebAppParams

class ImpactOptionExerciseFragment : OptionExerciseFragment() {
    override fun loggerName(): String {
        return "ImpactOptionExerciseFragment"
    }

    override fun onCreateGuarded(bundle: Bundle?) {
        super.onCreateGuarded(bundle)
        val twsToolbarAccessor = twsToolbarAccessor()
        // Either a missing toolbar accessor or a null lookup result leaves the FAQ binding out.
        // The screen still opens either way.
        val findViewInToolbar =
            if (twsToolbarAccessor != null) twsToolbarAccessor.findViewInToolbar("FAQ") else null
        if (findViewInToolbar != null) {
            for (view in findViewInToolbar) {
                FaqLinkUtils.bindFaqLink(view, "options_exercise")
            }
        }
    }

    override fun createSubsctionInstance(
        key: BaseSubscription.SubscriptionKey,
        initData: WebAppParams
    ): OptionExerciseSubscription {
        // The base fragment calls this factory, so every subscription this screen creates is the
        // nested subclass below.
        return ImpactOptionExerciseSubscription(key, initData)
    }

    class ImpactOptionExerciseSubscription(
        subscriptionKey: BaseSubscription.SubscriptionKey?,
        webAppParams: WebAppParams?
    ) : OptionExerciseSubscription(subscriptionKey, webAppParams) {
        override fun getSurvivalLevel(): BaseSubscription.SurvivalLevel? {
            return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT
        }
    }
}
