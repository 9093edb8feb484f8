/*
 * Shows a promotion web app in a bottom sheet. show() stores the promotion type's name in the
 * arguments. When the sheet is first created, it adds a PromoWebAppFragment to its holder layout
 * with a copy of those arguments. The child fragment reads the type back when its subscription is
 * built, and its web app is of type RestApi_SSO.
 */
package zenralio.activity.promotion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.promo.ImpactPromoSubscription
import melneno.WebAppType
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.app.R
import zenralio.impact.promo.ImpactPromoWebAppType
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.web.WebAppParams

/**
 * Bottom sheet with the promotion web app of one type (the options-trading request, or the
 * notice that it is pending); the promotion page closes the sheet itself.
 */
class ImpactPromoBottomSheet : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.single_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment manager restores the child after recreation, so adding it again would stack
        // a second web app in the holder.
        if (savedInstanceState == null) {
            val fragment = PromoWebAppFragment()
            // The child gets its own copy of the arguments, which is how ARG_TYPE reaches
            // newSubscriptionInstance.
            fragment.arguments = Bundle(requireArguments())
            childFragmentManager.beginTransaction().add(R.id.fragment_holder, fragment).commit()
        }
    }

    /** The promotion web app, of the type in its arguments. */
    class PromoWebAppFragment : RestWebAppFragment<ImpactPromoSubscription>() {
        override fun newSubscriptionInstance(key: SubscriptionKey, params: WebAppParams?): ImpactPromoSubscription {
            val subscription = ImpactPromoSubscription(key, params)
            // Fails with a NullPointerException if ARG_TYPE is missing, or an
            // IllegalArgumentException if the name matches no type. show() always stores a valid
            // name.
            subscription.setPromoType(ImpactPromoWebAppType.valueOf(requireArguments().getString(ARG_TYPE)!!))
            return subscription
        }

        override fun loggerName(): String = "ImpactPromoWebAppFragment"

        override fun webappType(): WebAppType = WebAppType.RestApi_SSO
    }

    companion object {
        const val ARG_TYPE = "promo_type"
        private const val TAG = "ImpactPromo"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, type: ImpactPromoWebAppType) {
            val sheet = ImpactPromoBottomSheet()
            // Storing the enum's name lets valueOf turn it back into the same type.
            sheet.arguments = Bundle().apply { putString(ARG_TYPE, type.name) }
            sheet.show(fragmentManager, TAG)
        }
    }
}
