package promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import zenralio.app.R;
import zenralio.impact.promo.ImpactPromoWebAppType;

/**
 * Promotion dialogs of the contract-search screen about options trading: the choice among the
 * options promotions, and the dialog of each promotion.
 */
public class PromoDialogs {
    public static final PromoDialogs instance = new PromoDialogs();
    static final String TAG = "PromoDialogs";
    static final String ARG_TYPE = "promo_type";

    /** The three outcomes of the promotion choice. */
    public static class PromoCallbacks {
        public final Runnable onOptionsRequest;
        public final Runnable onOptionsPending;
        public final Runnable onOptions;

        public PromoCallbacks(Runnable onOptionsRequest, Runnable onOptionsPending, Runnable onOptions) {
            this.onOptionsRequest = onOptionsRequest;
            this.onOptionsPending = onOptionsPending;
            this.onOptions = onOptions;
        }
    }

    /** Lets the user choose the options promotion; the chosen outcome's callback runs. */
    public void show(Activity activity, PromoCallbacks callbacks) {
        final String[] items = {
                activity.getString(R.string.quotes2_promo_options_request),
                activity.getString(R.string.quotes2_promo_options_pending),
                activity.getString(R.string.quotes2_promo_options)};
        final Runnable[] outcomes = {callbacks.onOptionsRequest, callbacks.onOptionsPending, callbacks.onOptions};
        new AlertDialog.Builder(activity)
                .setItems(items, (d, which) -> outcomes[which].run())
                .show();
    }

    /** Shows the promotion web app of the given type in a bottom sheet. */
    public static void showPromo(FragmentManager fm, ImpactPromoWebAppType type) {
        zenralio.activity.promotion.ImpactPromoBottomSheet.show(fm, type);
    }

    /** Shows the options promotion. */
    public static void showPromoOptions(FragmentManager fm) {
        new PromoDialogFragment().show(fm, TAG);
    }

    /** The promotion dialog: the options promotion, or the one of the type in its arguments. */
    public static class PromoDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            String type = args != null ? args.getString(ARG_TYPE) : null;
            int message = ImpactPromoWebAppType.OPTIONS_REQUEST.name().equals(type) ? R.string.quotes2_promo_options_request
                    : ImpactPromoWebAppType.OPTIONS_PENDING.name().equals(type) ? R.string.quotes2_promo_options_pending
                    : R.string.quotes2_promo_options;
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
